/*
 * Binds one Notification row: title and message text, an image loaded with Glide, and a tap target
 * chosen by the notification's type. Type 0 content is cast to an Order, any other type to an
 * Offer. Each branch picks that object's image URL and a listener that asks the hosting
 * MainActivity to open the matching detail screen.
 */
package com.teldania.rewards.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldania.rewards.App
import com.teldania.rewards.MainActivity
import com.teldania.rewards.R
import com.teldania.rewards.bean.Notification
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.bean.Order

class NotificationViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val iconView: ImageView
    private val titleView: TextView
    private val messageView: TextView

    init {
        iconView = itemView.findViewById(R.id.icon_notification)
        titleView = itemView.findViewById(R.id.title_notification)
        messageView = itemView.findViewById(R.id.message_notification)
    }

    override fun bind(data: Any?) {
        val notification = data as Notification
        messageView.text = notification.message
        titleView.text = notification.title

        val url: String?
        val context = itemView.context
        // Type 0 carries an order, any other type an offer
        if (notification.type == 0) {
            val order = notification.content as Order
            url = order.orderImageUrl
            itemView.setOnClickListener(NotificationOrderClickListener(context, order))
        } else {
            val offer = notification.content as Offer
            url = offer.previewImageUrl
            itemView.setOnClickListener(NotificationOfferClickListener(context, offer))
        }

        // Glide is tied to the application instance rather than the row's context, and the
        // paypal_img mipmap fills the icon while loading and when the load fails.
        Glide.with(App.instance).load(url)
                .apply(RequestOptions.placeholderOf(R.mipmap.paypal_img).error(R.mipmap.paypal_img))
                .into(iconView)
    }

    /**
     * Both listeners cast the stored context to MainActivity, so a row hosted in any other context
     * throws ClassCastException when tapped.
     */
    private class NotificationOrderClickListener internal constructor(
            private val context: Context,
            private val order: Order)
        : View.OnClickListener {

        override fun onClick(view: View) {
            (context as MainActivity).openOrderDetail(order)
        }
    }

    private class NotificationOfferClickListener internal constructor(
            private val context: Context,
            private val offer: Offer)
        : View.OnClickListener {

        override fun onClick(view: View) {
            (context as MainActivity).openOfferDetail(offer)
        }
    }
}
