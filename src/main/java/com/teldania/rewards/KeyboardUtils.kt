/*
 * Hides or shows the soft keyboard, fetching the activity's InputMethodManager anew on every call,
 * so nothing is kept between calls.
 */
package com.teldania.rewards

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    private fun inputManager(activity: Activity) =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideSoftInput(activity: Activity, windowToken: IBinder?) {
        // Flags 0 hides the keyboard however it was opened, not only when it was opened
        // implicitly.
        inputManager(activity).hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Shows the keyboard for the view that has the focus.
     */
    fun showKeyboard(activity: Activity) {
        inputManager(activity).showSoftInput(activity.currentFocus, InputMethodManager.SHOW_IMPLICIT)
    }
}
