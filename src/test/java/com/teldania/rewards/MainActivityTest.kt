/*
 * Checks what MainActivity does around its tabs: which tab it starts on and switches to, what it
 * opens on first launch, the search bar, logout from the drawer, sending the push token, and
 * fragments and listeners across recreation. Every test starts from AppTest's logged-out state
 * with the guide and new-user flags set, and reads views through synthetic properties after
 * setup(). Where the activity talks to the server, the test reads the request at the mock server
 * and waits with idleUntil for the answer to take effect.
 */
package com.teldania.rewards

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import com.google.firebase.iid.FirebaseInstanceId
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.dialog.PromptDialog
import com.teldania.rewards.fragments.HomeFragment
import com.teldania.rewards.fragments.NotificationsFragment
import com.teldania.rewards.fragments.WalletFragment
import com.teldania.rewards.util.PathManager
import com.teldania.rewards.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_prompt.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MainActivityTest : AppTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startShowsHomeTab() {
        answer("GET /offers", "[]")
        val activity = start()
        // With no extras the home tab is selected, and its fragment becomes primaryFragment.
        assertEquals(R.id.navigation_home, activity.navigation.selectedItemId)
        assertTrue(activity.primaryFragment is HomeFragment)
        // The home tab's load reaches the server, and no other screen is started.
        request("GET /offers")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun firstLaunchOpensGuideAndRegisterPrompt() {
        // With both flags false, start() opens the category guide and shows the register prompt.
        PreferencesUtil.putBoolean("guide_user", false)
        PreferencesUtil.putBoolean("new_user", false)
        val activity = start()
        assertEquals(SelectCategrary::class.java.name, shadowOf(activity).nextStartedActivity.component.className)
        val prompt = ShadowDialog.getLatestDialog() as PromptDialog
        assertEquals("Register now", prompt.title.text)
        prompt.btn_confirm.performClick()
        assertEquals(RegistAcitivity::class.java.name, shadowOf(activity).nextStartedActivity.component.className)
        assertFalse(AccountManager.checkFirstLaunch())
    }

    @Test
    fun searchBarOpensOnHomeTabOnly() {
        val activity = start()
        // Tapping the normal bar swaps in the focused bar and focuses the edit field; both back
        // and cancel swap back.
        activity.searchBarNormal.performClick()
        assertEquals(View.VISIBLE, activity.searchBarFocus.visibility)
        assertTrue(activity.editSearch.hasFocus())
        activity.onBackPressed()
        assertEquals(View.GONE, activity.searchBarFocus.visibility)
        activity.searchBarNormal.performClick()
        activity.cancel.performClick()
        assertEquals(View.VISIBLE, activity.searchBarNormal.visibility)
        assertEquals(View.GONE, activity.searchBarFocus.visibility)
        // On another tab the bar can't be opened, and its home-only view is hidden.
        activity.navigation.selectedItemId = R.id.navigation_notifications
        assertFalse(activity.searchBarNormal.isClickable)
        assertEquals(View.GONE, activity.search_normal.visibility)
    }

    @Test
    fun logoutFromDrawerClearsAccountAndPhoto() {
        login()
        // The photo file lies under the image path, which is where logout is expected to delete
        // it.
        val photo = File(PathManager.getSaveImagePath(), "photo.png")
        photo.parentFile.mkdirs()
        photo.writeBytes(byteArrayOf(1, 2, 3))
        AccountManager.saveProfile("Ann", photo.absolutePath)
        val activity = start()
        assertEquals("ann@mail.co", activity.tv_email.text.toString())
        assertEquals("Logout", activity.tv_login_info.text)
        // While logged in, this entry logs out; once logged out, the same entry opens
        // LoginActivity.
        activity.menu_login.performClick()
        assertFalse(AccountManager.hasName())
        assertFalse(photo.exists())
        assertEquals("Login", activity.tv_login_info.text)
        assertEquals("", activity.tv_email.text.toString())
        activity.menu_login.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component.className)
    }

    @Test
    fun pushTokenSentOnceUntilItChanges() {
        login()
        // An empty stored token differs from the current push token, so starting the activity
        // sends it.
        PreferencesUtil.putString("notification_token", "")
        answer("POST /notification_token", "{}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val sent = request("POST /notification_token")
        val token = FirebaseInstanceId.getInstance().token
        assertEquals("token tok1", sent.getHeader("Authorization"))
        assertEquals(token, JSONObject(sent.body.readUtf8()).getString("token"))
        // The token is stored only after the answer arrives; once it matches, pause and resume
        // send nothing.
        idleUntil { PreferencesUtil.getString("notification_token") == token }
        controller.pause().resume()
        // Half a second without this request counts as none sent.
        assertNull(requestOrNull("POST /notification_token", 500))
    }

    @Test
    fun goWalletIntentOpensWalletTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // newIntent goes to the running instance: go_wallet switches the tab without a new
        // activity.
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("go_wallet", true))
        assertEquals(R.id.navigation_wallet, activity.navigation.selectedItemId)
        assertTrue(activity.primaryFragment is WalletFragment)
        // PromptDialog starts it while it runs: one instance that gets the new intent
        val info = activity.packageManager.getActivityInfo(activity.componentName, 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
    }

    @Test
    fun recreationKeepsOneFragmentAndOneAccountListenerPerTab() {
        // AccountManager's private listener list is read by reflection; the reference stays live,
        // so the sizes read later include the effects of recreation.
        val listeners = AccountManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(AccountManager) as List<*>
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Visiting both other tabs creates all three fragments, and each registers an account
        // listener.
        controller.get().navigation.selectedItemId = R.id.navigation_notifications
        controller.get().navigation.selectedItemId = R.id.navigation_wallet
        shadowOf(Looper.getMainLooper()).idle()
        val count = listeners.size
        // recreate destroys and rebuilds the activity; the restored fragments have to be neither
        // duplicated nor left with old listeners, so the count stays the same.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        assertEquals(count, listeners.size)
        // Only the three tab fragments are counted; any other fragment the manager holds is
        // ignored.
        val tabs = activity.supportFragmentManager.fragments.filter { it is HomeFragment || it is NotificationsFragment || it is WalletFragment }
        assertEquals(3, tabs.size)
        // The selected tab survives recreation.
        assertEquals(R.id.navigation_wallet, activity.navigation.selectedItemId)
        assertTrue(activity.primaryFragment is WalletFragment)
        activity.navigation.selectedItemId = R.id.navigation_home
        shadowOf(Looper.getMainLooper()).idle()
        // After switching to home, exactly one tab fragment is visible, and it is the primary one.
        assertEquals(listOf(activity.primaryFragment), tabs.filter { !it.isHidden })
    }
}
