/*
 * Adapter that lists offers followed by a single footer row. getItemViewType marks the last
 * position as the footer, createHolder builds a LoadingViewHolder for it and an OfferViewHolder
 * for every other row, and bindItem picks the data by holder type. setOfferChecked finds an offer
 * by id, sets its like flag and redraws only that row.
 */
package com.teldania.rewards.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.adapter.holder.BaseViewHolder
import com.teldania.rewards.adapter.holder.LoadingViewHolder
import com.teldania.rewards.adapter.holder.OfferViewHolder
import com.teldania.rewards.bean.Offer

class OfferAdapter(context: Context, private var offers: List<Offer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Swaps the backing list; getItemCount and binding use the new list from then on.
     */
    fun setOffers(offers: List<Offer>) {
        this.offers = offers
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as BaseViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun isFooterChecked(): Boolean {
        // The footer is always bound with false.
        return false
    }

    fun bindItem(holder: BaseViewHolder?, position: Int) {
        // The footer is recognised by its holder type; other positions index offers directly
        // because the offers come before the footer.
        if (holder is LoadingViewHolder) {
            holder.bind(this.isFooterChecked())
        } else {
            holder!!.bind(offers[position])
        }
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder{
        val holder : BaseViewHolder
        if (viewType == ITEM_TYPE_FOOTER) {
            val view = inflater.inflate(R.layout.item_footer, parent, false)
            holder = LoadingViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_offer, parent, false)
            holder = OfferViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The extra row is the footer, so an empty offer list still shows one row.
        return offers.size + 1
    }

    // The last item is the footer
    override fun getItemViewType(position: Int): Int {
        // With 3 offers, itemCount is 4, so positions 0 to 2 are offers and position 3 is the
        // footer.
        return if (position == itemCount - 1) ITEM_TYPE_FOOTER else ITEM_TYPE_NORMAL
    }

    fun setOfferChecked(id : Int,checked : Boolean){
        // An id of -1 never matches, so it returns at once.
        if (id == -1){
            return
        }

        // Only the first offer with this id is updated; the index is also its adapter position
        // because offers start at row 0.
        val position = offers.indexOfFirst { it.id == id }
        if(position != -1){
            offers[position].like = checked
            notifyItemChanged(position)
        }
    }

    companion object {
        const val ITEM_TYPE_NORMAL = 0
        const val ITEM_TYPE_FOOTER = 1
    }
}
