/*
 * Shows one offer passed in the launching intent and runs its cash-back flow according to the
 * order state that came with it. onCreate reads the offer, state and order id extras, binds the
 * views, and sets the action button's label and enabled flag from that state. The button confirms
 * and then calls createOrder, opens the upload screen, or sends a user without a name to login.
 * Login, like and upload results come back through onActivityResult, which resumes the interrupted
 * action or closes with the order id. createOrder posts the offer id and opens the offer's
 * destination URL when the returned order is in STATE_3, while back in STATE_0 hands the offer id
 * and its saved flag to the caller.
 */
package com.teldania.rewards

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Offer
import com.teldania.rewards.bean.Order
import com.teldania.rewards.dialog.DialogFactory
import com.teldania.rewards.dialog.IntroduceDialog
import com.teldania.rewards.toast.ToastUtil
import com.teldania.rewards.util.ThreadUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener

import kotlinx.android.synthetic.main.activity_offer_detail.*

import org.json.JSONObject

class OfferDetailActivity : BaseActionbarActivity() {
    /**
     * Defaults to STATE_0 and is overwritten in onCreate; the click handler and onBackPressed read
     * it, and nothing here changes it afterwards.
     */
    var orderStatus = Order.STATE_0
    /**
     * Stays -1 when the launcher passed no order id; it is forwarded to the upload screen and
     * returned after an upload.
     */
    var orderId: Int = -1
    lateinit var offer:Offer

    /**
     * Loading dialog used by createOrder; being lazy, one instance is built and reused across
     * repeated orders.
     */
    val dialog by lazy {
        DialogFactory.createDialog(this)
    }

    /**
     * Confirmation shown before an order is created; its positive button is the dialog's only
     * route to createOrder.
     */
    val goDialog by lazy {
        AlertDialog.Builder(this)
                .setMessage("You will be redirected to shopping at Amazon.com. ")
                .setPositiveButton("CashBack",{ dialog, _ ->
                    dialog.dismiss()
                    createOrder()
                })
                .setNegativeButton("Cancel",{ dialog, _ ->
                    dialog.dismiss()
                })
                .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_detail)
        orderStatus = intent.getIntExtra(EXTRA_ORDER_STATE,Order.STATE_0)
        // offer is lateinit and must be set here, because the click handlers, likeOffer,
        // createOrder and onBackPressed all read it.
        offer = intent.getParcelableExtra(EXTRA_OFFER)
        orderId = intent.getIntExtra(EXTRA_ORDER_ID,-1)
        title = offer.shopName

        findViewById<TextView>(R.id.tv_shop_tips).text = getString(R.string.shop_online, offer.shopName)

        itWorks.setOnClickListener {
            IntroduceDialog(this).show()
        }

        paypal.setOnClickListener {
            startActivity(Intent(this,PaypalActivity::class.java))
        }

        privacy_policy.setOnClickListener { WebActivity.open(this,WebActivity.privacyType) }
        terms_use.setOnClickListener { WebActivity.open(this,WebActivity.termsType) }
        // For a user with a name, only STATE_0 and STATE_3 act; other states do nothing on click.
        // Without a name, the login screen opens, and on RESULT_OK onActivityResult calls
        // createOrder directly, skipping the confirmation dialog and the state check.
        getCashBack.setOnClickListener {
            if (AccountManager.hasName()) {
                if(orderStatus == Order.STATE_0){
                    goDialog.show()
                }
                if(orderStatus == Order.STATE_3){
                    var intent = Intent(this, UploadActivity::class.java)
                    // Uses the literal keys "offer" and "order_id" rather than the companion
                    // constants, so UploadActivity has to read these exact names.
                    intent.putExtra("offer",offer)
                    intent.putExtra("order_id",orderId)
                    startActivityForResult(intent, requestUpload)
                }
            } else {
                var intent = Intent(this, LoginActivity::class.java)
                startActivityForResult(intent, REQUEST_LOGIN_ORDER)
            }
        }

        val glide = Glide.with(this)
        glide.load(offer.previewImageUrl)
                .apply(RequestOptions.placeholderOf(R.mipmap.paypal_img)
                        .error(R.mipmap.paypal_img))
                .into(icon_detail)

        title_detail.text = offer.title
        detail_detail.text = offer.description

        expire_detail.text = StringBuilder().append("Expires on ").append(offer.expiresText).toString()

        // For example, STATE_1 gives "Being validated" and disables the button; a state outside
        // STATE_0 to STATE_4 keeps the layout's own text and enabled flag.
        if(orderStatus == Order.STATE_2){
            getCashBack.text = "validated"
            getCashBack.isEnabled = false
        }else if(orderStatus == Order.STATE_3){
            getCashBack.text = "Upload Documents"
            getCashBack.isEnabled = true
        }else if(orderStatus == Order.STATE_1) {
            getCashBack.text = "Being validated"
            getCashBack.isEnabled = false
        }else if(orderStatus == Order.STATE_4) {
            getCashBack.text = "Order Paid"
            getCashBack.isEnabled = false
        }else if(orderStatus == Order.STATE_0) {
            getCashBack.text = "Get Cash Back"
            getCashBack.isEnabled = true
        }
        // The saved flag lives in the view's selected state, which likeOffer flips and
        // onBackPressed reports back.
        save.isSelected = offer.like
        save.setOnClickListener {
            likeOffer()
        }
    }

    private fun likeOffer() {
        if (AccountManager.hasName()) {
            // Requests the opposite of the current selection; the view changes only after the
            // server reports success, so a failed request leaves it as it was.
            val isLike = if (!save.isSelected) {
                true
            } else {
                false
            }
            val jsonObject = JSONObject()
            jsonObject.put("offer", offer.id)
            jsonObject.put("like", isLike)
            // Creates a fresh loading dialog on each call, separate from the lazy one that
            // createOrder uses.
            val loadingDialog = DialogFactory.createDialog(this)
            loadingDialog.show()
            ApiClient.postJson("https://api.offers-service.example/offer_like", object : ResponseListener {
                override fun onSuccess(data: String) {
                    save.isSelected = isLike
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this@OfferDetailActivity, "Collection successfully")
                }

                override fun onError(errorCode: Int, errMsg: String) {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(this@OfferDetailActivity, "Collection failed, Please Check the network environment")
                }

            }, jsonObject.toString())
        } else {
            // Once login returns RESULT_OK, onActivityResult calls likeOffer again, which then
            // sends the request.
            val intent = Intent(this, LoginActivity::class.java)
            startActivityForResult(intent, requestLoginLike)
        }
    }

    /**
     * An empty destination URL shows a toast instead of opening anything; any exception from
     * starting the view intent, such as no app to handle it, is reported as "No browser".
     */
    private fun openOfferUrl(){
        try {
            // 跳转到目标URL
            if (offer.destinationUrl.isEmpty()) {
                ToastUtil.showToast(this, "This order is invalid")
            } else {
                val uri = Uri.parse(offer.destinationUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        }catch (e:Exception){
            ToastUtil.showToast(this,"No browser")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code resumes the action that needed it: order creation, the like toggle, or
        // finishing after an upload. Results other than RESULT_OK are ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_LOGIN_ORDER) {
            createOrder()
        }
        if (Activity.RESULT_OK == resultCode && requestCode == requestLoginLike) {
            likeOffer()
        }

        // Returns the order id with RESULT_OK so the caller learns which order had documents
        // uploaded.
        if (Activity.RESULT_OK == resultCode && requestCode == requestUpload) {
            var intent = Intent()
            intent.putExtra(EXTRA_ORDER_ID, orderId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun createOrder(){
        dialog.show()
        // The request is built inside ThreadUtil.runInBackground; the listener callbacks dismiss
        // the shared dialog and show a toast.
        ThreadUtil.runInBackground(true, Runnable {
            val jsonObject = JSONObject()
            jsonObject.put("offer", offer.id)
            ApiClient.postJson("https://api.offers-service.example/orders", object : ResponseListener {
                override fun onSuccess(data: String) {
                    dialog.dismiss()
                    val order = Order.fromJson(JSONObject(data))
                    // Only a returned order in STATE_3 opens the offer URL; any other state is
                    // reported as already completed.
                    if(order.state == Order.STATE_3){
                        ToastUtil.showToast(this@OfferDetailActivity,"Offer to create a successful")
                        openOfferUrl()
                    }else{
                        ToastUtil.showToast(this@OfferDetailActivity,"The order can only be completed once")
                    }
                }

                override fun onError(errorCode: Int, errMsg: String) {
                    dialog.dismiss()
                    ToastUtil.showToast(this@OfferDetailActivity,errMsg)
                }

            }, jsonObject.toString())
        })
    }

    override fun onBackPressed() {
        // Only in STATE_0 does back return the offer id and the current saved flag with RESULT_OK;
        // in other states the default back handling runs with no result set here.
        if(orderStatus == Order.STATE_0){
            var intent = Intent()
            intent.putExtra(EXTRA_OFFER_ID,offer.id)
            intent.putExtra(EXTRA_OFFER_LIKE, save.isSelected)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else{
            super.onBackPressed()
        }
    }

    companion object {
        val REQUEST_LOGIN_ORDER = 1
        val requestUpload = 2
        val requestLoginLike = 3
        val EXTRA_ORDER_STATE = "extra_order_state"
        val EXTRA_OFFER = "extra_offer"
        val EXTRA_ORDER_ID = "extra_order_id"
        val EXTRA_OFFER_ID = "extra_offer_id"
        val EXTRA_OFFER_LIKE = "extra_offer_like"
        /**
         * orderStatus defaults to STATE_0 and order_id to -1, so a plain offer launch shows "Get
         * Cash Back"; reqCode is what the caller receives in its own onActivityResult.
         */
        fun start(activity: Activity,reqCode:Int,offer:Offer,orderStatus:Int = Order.STATE_0,order_id:Int = -1){
            var intent = Intent(activity, OfferDetailActivity::class.java)
            intent.putExtra(EXTRA_ORDER_STATE,orderStatus)
            intent.putExtra(EXTRA_OFFER,offer)
            intent.putExtra(EXTRA_ORDER_ID,order_id)
            activity.startActivityForResult(intent, reqCode)
        }
    }
}
