/*
 * Waits on the main looper for the home offer list to fill, then prints the visible view tree as
 * indented text and the number of offers; it asserts nothing.
 */
package com.teldania.rewards

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (./start), not a test: launches App and MainActivity as the Android launcher would, with
 * rewards.api pointed at the server stand-in, lets the home tab load and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val offers = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Polls for up to 20 s, idling the looper and sleeping 50 ms between checks, until the
        // list has at least two child views; on timeout it still prints whatever is there.
        val end = System.currentTimeMillis() + 20000
        while (offers.childCount < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("== ${activity.title}: the home tab")
        show(activity.window.decorView, "")
        // One is taken off the item count for the footer the offer adapter adds after the offers.
        println("== offers listed: ${offers.adapter.itemCount - 1}")
    }

    private fun show(view: View, indent: String) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        // Views without an id have id -1, so only real resource ids are looked up by name.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Views with neither an id nor text are not printed, but their children still are, one
        // level deeper.
        if (view.id > 0 || text.isNotEmpty()) println("$indent$name$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
