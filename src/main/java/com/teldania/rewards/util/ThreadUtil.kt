/*
 * Sends work to the main thread, to a new thread or to the shared AsyncTask pool.
 */
package com.teldania.rewards.util

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ThreadUtil {
    private val mainLooper = Looper.getMainLooper()
    private val mainHandler = Handler(mainLooper)

    private fun getExecutor(): Executor {
        return AsyncTask.THREAD_POOL_EXECUTOR
    }

    fun runOnUiThread(con: () -> Unit) {
        // On the main thread the lambda runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Thread.currentThread() == mainLooper.thread) {
            con()
        } else {
            mainHandler.post(CallbackRunnable(con))
        }
    }

    fun runOnWorker(con: Runnable) {
        getExecutor().execute(con)
    }

    /**
     * true starts a dedicated thread for this task; false hands it to the shared pool.
     */
    fun runInBackground(newThread: Boolean, con: Runnable) {
        if (newThread) {
            Thread(con).start()
        } else {
            runOnWorker(con)
        }
    }

}
