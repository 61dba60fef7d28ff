/*
 * Gives each list item a bottom-only gap, the value DensityUtil.dpToPx returns for 16f, with no
 * left, top or right offset.
 */
package com.teldania.rewards.adapter.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import com.teldania.rewards.util.DensityUtil

class SpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        val context = parent!!.context
        val space = DensityUtil.dpToPx(context, 16f)
        outRect!!.set(0, 0, 0, space)
    }
}
