/*
 * Base screen that shows an up arrow in the action bar and closes the activity when it is tapped,
 * instead of navigating to a parent; every other menu item goes to the default handling.
 */
package com.teldania.rewards

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

open class BaseActionbarActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (null != supportActionBar) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false
        if (item.itemId == android.R.id.home) {
            handled = true
            finish()
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }
}
