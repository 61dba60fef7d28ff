/*
 * Wraps a Kotlin lambda as a Runnable so ThreadUtil can post it to a Handler.
 */
package com.teldania.rewards.util

internal class CallbackRunnable(private val callback: () -> Unit) :Runnable{
    override fun run() {
        callback()
    }
}
