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

/**
 * For callers that name the owner: an Activity shows the toast on itself, any other object on the
 * application context.
 */
object ToastUtil {
    fun showToast(owner: Any, msg: String) = if (owner is Context) owner.showToast(msg) else owner.showToast(msg)
}
