package com.teldania.rewards

import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.fragments.HomeFragment
import com.teldania.rewards.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {
    @Test
    fun startShowsHomeTab() {
        AccountManager.logout()
        PreferencesUtil.putBoolean("guide_user", true)
        answer("GET /offers", "[]")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.navigation_home, activity.navigation.selectedItemId)
        assertTrue(activity.primaryFragment is HomeFragment)
        request("GET /offers")
    }

}
