/*
 * Adapter with a wallet header at row 0 followed by one row per Order. Assigning offers stores the
 * list, recomputes three price totals into summary and redraws every row. The header binds summary
 * through WalletViewHolder, and each later row binds offers[position - 1] through
 * ShopOrderViewHolder.
 */
package com.teldania.rewards.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teldania.rewards.R
import com.teldania.rewards.adapter.holder.BaseViewHolder
import com.teldania.rewards.adapter.holder.ShopOrderViewHolder
import com.teldania.rewards.adapter.holder.WalletViewHolder
import com.teldania.rewards.bean.Coordinates
import com.teldania.rewards.bean.Order
import java.math.BigDecimal

class WalletAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the header totals: x, y and z are filled by the offers setter and bound at row 0.
     */
    private val summary = Coordinates()
    var offers: ArrayList<Order> = ArrayList<Order>()
        set(offers) {
            field = offers

            // Totals of the offer prices shown in the wallet header
            var money = BigDecimal("0.0")
            // Prices are turned into BigDecimal through their string form, so sums add exactly;
            // for example, 0.1 and 0.2 add to exactly 0.3 before the conversion to Float.
            var pendingMoney = BigDecimal("0.0")
            var lifeMoney = BigDecimal("0.0")
            offers.forEach {

                // The three state checks are separate ifs, so an order is added to every total
                // whose flag is true.
                if (it.isState2) {
                    money += BigDecimal(it.offer.price.toString())
                }
                if (it.isState1) {
                    pendingMoney += BigDecimal(it.offer.price.toString())
                }
                if (it.isState4) {
                    lifeMoney += BigDecimal(it.offer.price.toString())
                }
            }
            // x is the isState2 total, y the isState1 total and z the isState4 total; an empty
            // list gives 0 for all three.
            summary.x = money.toFloat()
            summary.y = pendingMoney.toFloat()
            summary.z = lifeMoney.toFloat()
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as BaseViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    // The first item is the wallet header
    override fun getItemViewType(position: Int): Int {
        // Position 0 is the header, and every other position is an order row.
        return if (position == 0) ITEM_TYPE_COORDINATES else ITEM_TYPE_NORMAL
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder{
        val holder : BaseViewHolder
        if (viewType == ITEM_TYPE_COORDINATES) {
            val view = inflater.inflate(R.layout.item_header_wallet, parent, false)
            holder = WalletViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_offer_pending, parent, false)
            holder = ShopOrderViewHolder(view)
        }
        return holder
    }

    fun bindItem(holder: BaseViewHolder?, position: Int) {
        if (getItemViewType(position)== ITEM_TYPE_COORDINATES){
            holder!!.bind(summary)
        }else{
            // Shifted by one because the header takes row 0, so position 1 binds offers[0].
            holder!!.bind(offers[position-1])
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so it still shows when there are no orders.
        return offers.size + 1
    }

    companion object {
        const val ITEM_TYPE_NORMAL = 0
        const val ITEM_TYPE_COORDINATES = 1
    }
}
