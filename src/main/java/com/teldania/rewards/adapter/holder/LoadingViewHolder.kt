/*
 * Footer row that binds a Boolean saying whether more items can load; true shows the row and its
 * spinner, false hides the whole row.
 */
package com.teldania.rewards.adapter.holder

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.teldania.rewards.R

class LoadingViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val progressBar: ProgressBar
    private val messageView: TextView

    init {
        progressBar = itemView.findViewById(R.id.loading)
        messageView = itemView.findViewById(R.id.loading_message)
    }

    override fun bind(data: Any?) {
        // A null or non-Boolean argument makes this cast throw.
        val hasMore: Boolean = data as Boolean
        if (hasMore) {
            itemView.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            messageView.text = "To load more"
        } else {
            itemView.visibility = View.GONE
            progressBar.visibility = View.GONE
            messageView.text = "No more offers"
        }
    }
}
