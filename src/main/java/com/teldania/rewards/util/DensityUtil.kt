/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.teldania.rewards.util

import android.content.Context

object DensityUtil {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10 dp give
        // 27.5 + 0.5, which is 28.
        return (scale * dp + 0.5f).toInt()
    }
}
