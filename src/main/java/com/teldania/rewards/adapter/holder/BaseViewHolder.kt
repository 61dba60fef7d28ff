/*
 * Row holder base; each subclass casts bind's untyped data to its model.
 */
package com.teldania.rewards.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(data: Any?)
}
