/*
 * Binds one Offer card with its preview image, title, description, expiry text and a like toggle,
 * and makes the whole card open the offer's detail. Tapping the like icon sends the new like state
 * to the server behind a progress dialog. If AccountManager.hasName() is false, it starts
 * LoginActivity instead. The card tap goes to openOfferDetail on whichever of MainActivity or
 * CollectionActivity hosts the row.
 */
package com.teldania.rewards.adapter.holder

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldania.rewards.App
import com.teldania.rewards.CollectionActivity
import com.teldania.rewards.LoginActivity
import com.teldania.rewards.MainActivity
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.dialog.DialogFactory
import com.teldania.rewards.toast.showToast
import com.teldania.rewards.R
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import org.json.JSONObject

class OfferViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val iconView: ImageView
    private val titleView: TextView
    private val messageView: TextView
    private val expireTimeView: TextView
    /**
     * Public, unlike the other views; it holds the like icon whose selected state mirrors
     * offer.like.
     */
    val flavorView: ImageView

    init {
        iconView = itemView.findViewById(R.id.icon)
        titleView = itemView.findViewById(R.id.title)
        messageView = itemView.findViewById(R.id.message)
        expireTimeView = itemView.findViewById(com.teldania.rewards.R.id.expire_time)
        flavorView = itemView.findViewById(com.teldania.rewards.R.id.imageFlavor)
    }

    override fun bind(data: Any?) {
        val context = itemView.context
        val offer = data as Offer

        Glide.with(App.instance).load(offer.previewImageUrl)
                .apply(RequestOptions.placeholderOf(com.teldania.rewards.R.mipmap.paypal_img)
                        .error(com.teldania.rewards.R.mipmap.paypal_img))
                .into(iconView)
        titleView.text = offer.title
        messageView.text = offer.description
        expireTimeView.text = offer.expiresText
        // Resets the icon from the model on each bind, since a recycled holder may still show the
        // previous offer's state.
        flavorView.isSelected = offer.like
        flavorView.setOnClickListener {
            // The target state is read from the view rather than offer.like, so it flips
            // whatever is currently shown.
            val like = !flavorView.isSelected
            if (AccountManager.hasName()) {
                // Example body: {"offer": <offer.id>, "like": true} when the icon was unselected
                // at tap time.
                val body = JSONObject()
                body.put("offer", offer.id)
                body.put("like", like)
                val dialog = DialogFactory.createDialog(context)
                dialog.show()
                ApiClient.postJson("https://api.service.example/offer_like", object : ResponseListener {

                    // View and model flip only after the server accepts, so a failed request
                    // leaves the icon and offer.like unchanged.
                    override fun onSuccess(data: String) {
                        flavorView.isSelected = like
                        offer.like = like
                        dialog.dismiss()
                        showToast("Collection successfully")
                    }

                    // Failure only closes the dialog and shows a toast; no retry is made.
                    override fun onError(msgId: Int, errMsg: String) {
                        dialog.dismiss()
                        showToast("Collection failed, Please Check the network environment")
                    }
                }, body.toString())
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
        }

        // The like icon has its own listener, so taps on it are consumed there and do not open the
        // detail.
        itemView.setOnClickListener(OfferActivityClickListener(context, offer))
    }

    private class OfferActivityClickListener internal constructor(
            private val context: Context,
            private val offer: Offer)
        : View.OnClickListener {

        /**
         * Any other host context matches no branch, so the tap does nothing there.
         */
        override fun onClick(view: View) {
            when (context) {
                is MainActivity -> context.openOfferDetail(offer)
                is CollectionActivity -> context.openOfferDetail(offer)
            }
        }
    }
}
