/*
 * Shows one of two bundled HTML documents in a WebView, chosen by the "open_type" extra; open()
 * builds and starts the intent that carries that extra.
 */
package com.teldania.rewards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

class WebActivity : BaseActionbarActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // If the type is missing or matches neither constant, no page is loaded and the default
        // title stays.
        val type = intent.getStringExtra(openTypeKey)

        if (type == privacyType){
            title = "Privacy Policy"
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/Privacy Policy.html")
        }else if (type == termsType){
            title = "Terms Of Use"
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/Terms Of Use.html")
        }
    }

    companion object {
        val openTypeKey = "open_type"
        val privacyType = "type_privacy"
        val termsType = "type_terms_use"
        /**
         * Callers pass privacyType or termsType; any other string opens an empty page.
         */
        fun open(context: Context, type: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(openTypeKey, type)
            context.startActivity(intent)
        }
    }
}
