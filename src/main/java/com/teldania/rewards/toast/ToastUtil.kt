package com.teldania.rewards.toast

import android.content.Context
import android.widget.Toast
import com.teldania.rewards.App

fun Context.showToast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, duration).show()
}
/**
 * Uses the application context, so it can be called from any object, not only a Context.
 */
fun Any.showToast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(App.instance.applicationContext, msg, duration).show()
}
