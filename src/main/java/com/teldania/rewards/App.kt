/*
 * Stores the running Application statically so other code can reach it after onCreate.
 */
package com.teldania.rewards

import android.app.Application

class App : Application() {

    companion object {
        lateinit var instance:Application
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

}
