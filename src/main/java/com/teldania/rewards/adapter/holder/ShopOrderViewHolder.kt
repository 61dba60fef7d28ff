/*
 * Binds one Order as a shop row showing the offer's shop name, its price with a dollar sign in
 * front, and the creation text formatted into the activated_on_time string; tapping it asks the
 * host MainActivity to open the order detail.
 */
package com.teldania.rewards.adapter.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.teldania.rewards.MainActivity
import com.teldania.rewards.R
import com.teldania.rewards.bean.Order

class ShopOrderViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val shopNameView: TextView
    private val moneyView: TextView
    private val timeView: TextView

    init {
        shopNameView = itemView.findViewById(R.id.shopName)
        moneyView = itemView.findViewById(R.id.money)
        timeView = itemView.findViewById(R.id.activated_time)
    }

    override fun bind(data: Any?) {
        val order = data as Order
        val context = itemView.context
        // Example: a price of 5 shows as "$5"; the value is concatenated as is, with no currency
        // formatting.
        moneyView.text = "$" + order.offer.price
        shopNameView.text = order.offer.shopName
        timeView.text = context.getString(R.string.activated_on_time, order.createdText)

        itemView.setOnClickListener(ShopOrderClickListener(context, order))
    }

    private class ShopOrderClickListener internal constructor(
            private val context: Context,
            private val order: Order)
        : View.OnClickListener {

        override fun onClick(view: View) {
            (context as MainActivity).openOrderDetail(order)
        }
    }
}
