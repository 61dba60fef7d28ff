/*
 * Shows the activity_paypal layout as a static screen, which OfferDetailActivity opens from its
 * paypal view.
 */
package com.teldania.rewards

import android.os.Bundle

class PaypalActivity : BaseActionbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paypal)
    }
}
