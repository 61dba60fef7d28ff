/*
 * Drives the account screens end to end under Robolectric. Input goes in through views, requests
 * are checked at AppTest's mock server, and results are read back from UserDao, AccountManager,
 * PreferencesUtil, toasts and the intents that were started. Every test begins logged out with the
 * guide done, as AppTest's setup leaves it, and sets any other state it needs itself.
 */
package com.teldania.rewards

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.bean.Category
import com.teldania.rewards.db.UserDao
import com.teldania.rewards.util.PathManager
import com.teldania.rewards.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_open_notification.*
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.android.synthetic.main.activity_select_categrary.recyclerView
import kotlinx.android.synthetic.main.activity_select_categrary.nextStep
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class AccountTest : AppTest() {
    @Test
    fun loginChecksInputThenSavesAccountShownInDrawer() {
        // setup() runs create, start and resume, so the synthetic views can be read.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.email.setText("ann@")
        // With an incomplete address and an empty password the button stays disabled, so the input
        // checks are reached by calling attemptLogin directly.
        assertFalse(activity.login.isEnabled)
        activity.password.setText("secret1")
        activity.attemptLogin()
        assertEquals("Please enter the correct email", ShadowToast.getTextOfLatestToast())
        activity.email.setText("ann@mail.co")
        activity.password.setText("12345")
        activity.attemptLogin()
        // Five characters fall below the six-character minimum.
        assertEquals("Please enter at least 6 characters or Numbers", ShadowToast.getTextOfLatestToast())
        // Neither rejected attempt reaches the server; 300 ms without a request counts as none
        // sent.
        assertNull(requestOrNull("POST /api-token-auth", 300))

        // The error text of a 400 answer is shown as a toast, and no account is saved.
        answer("POST /api-token-auth", "{\"error\":\"Wrong e-mail or password\"}", 400)
        activity.password.setText("secret1")
        activity.login.performClick()
        val sent = request("POST /api-token-auth")
        // The login request carries no Authorization header.
        assertNull(sent.getHeader("Authorization"))
        assertEquals("ann@mail.co", JSONObject(sent.body.readUtf8()).getString("email"))
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong e-mail or password" }
        assertFalse(AccountManager.hasName())

        // On success the answer's token and state are saved along with the typed email and
        // password, and the screen finishes with RESULT_OK.
        answer("POST /api-token-auth", "{\"token\":\"tok9\",\"state\":\"email_checked\"}")
        activity.login.performClick()
        request("POST /api-token-auth")
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val row = UserDao.queryUser()!!
        assertEquals("ann@mail.co secret1 tok9 email_checked", "${row.email} ${row.password} ${row.token} ${row.state}")
        // A new MainActivity reads the saved account into the drawer, and its login entry then
        // reads Logout.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("ann@mail.co", main.tv_email.text.toString())
        assertEquals("Logout", main.tv_login_info.text)
    }

    @Test
    fun profileSavesNameAndCroppedCameraPhoto() {
        // login saves the account through AccountManager directly, skipping the login screen.
        login()
        File(PathManager.getSaveImagePath()).mkdirs()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.menu_profile.performClick()
        // The profile screen is started for a result; its intent is used to build ProfileActivity
        // and later to return the result to MainActivity.
        val opened = shadowOf(main).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, opened.intent).setup().get()
        activity.photo_profile.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), asked)
        // Robolectric grants nothing on its own, so the permissions are granted and the result is
        // fed back by hand: request code 1, and both results 0, which is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(activity.application).grantPermissions(*asked.toTypedArray())
        activity.onRequestPermissionsResult(1, asked.toTypedArray(), intArrayOf(0, 0))
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A content scheme shows that the FileProvider branch of ImagePicker.openCamera ran.
        assertEquals("content", camera.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT).scheme)
        // The camera result carries null data because the picture is already in the file it was
        // given.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // 3 is ImagePicker.requestCrop.
        assertEquals(3, crop.requestCode)
        // No cropper runs here, so the test writes the cropped file's bytes itself.
        activity.pictureFile.writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null)

        activity.et_username.setText("Ann B")
        activity.save.performClick()
        assertTrue(activity.isFinishing)
        assertEquals("Ann B", UserDao.queryUser()!!.name)
        assertEquals(activity.pictureFile.absolutePath, AccountManager.user.photoPath)
        // The drawer shows the new name only once the profile result reaches MainActivity.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null)
        assertEquals("Ann B", main.tv_userName.text)
    }

    @Test
    fun atMostThreeFavouriteCategoriesAreSaved() {
        // Category.categories outlives a test, so earlier selections are cleared first.
        Category.categories.forEach { it.selected = false }
        // With from_setting set, the screen starts nothing else when it is done, as the check on
        // nextStartedActivity below shows.
        val settings = Intent(RuntimeEnvironment.getApplication(), SelectCategrary::class.java).putExtra("from_setting", true)
        val activity = Robolectric.buildActivity(SelectCategrary::class.java, settings).setup().get()
        (0..3).forEach { row(activity.recyclerView, it).performClick() }
        assertEquals("Choose up to 3 categories that you like", ShadowToast.getTextOfLatestToast())
        assertFalse(row(activity.recyclerView, 3).isSelected)
        // Tapping row 0 again deselects it, which frees a place for row 3.
        row(activity.recyclerView, 0).performClick()
        row(activity.recyclerView, 3).performClick()
        activity.nextStep.performClick()
        // The three saved names belong to rows 1 to 3, the rows selected at this point.
        assertEquals(listOf("Clothing", "Electronics", "Gifts"), UserDao.queryUser()!!.favorites)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A fresh screen shows the saved choice, with row 1 selected and row 0 not.
        val again = Robolectric.buildActivity(SelectCategrary::class.java, settings).setup().get()
        assertTrue(row(again.recyclerView, 1).isSelected)
        assertFalse(row(again.recyclerView, 0).isSelected)
    }

    @Test
    fun guideGoesOnToNotificationScreen() {
        // guide_user false means the guide isn't done, so the guide screen goes on to
        // OpenNotificationActivity.
        PreferencesUtil.putBoolean("guide_user", false)
        val guide = Robolectric.buildActivity(SelectCategrary::class.java).setup().get()
        guide.nextStep.performClick()
        val next = shadowOf(guide).nextStartedActivity
        assertEquals(OpenNotificationActivity::class.java.name, next.component.className)
        // Cleared again so that the true value read at the end can only come from this screen's
        // button.
        PreferencesUtil.putBoolean("guide_user", false)
        val activity = Robolectric.buildActivity(OpenNotificationActivity::class.java, next).setup().get()
        // done opens the app's notification settings and finishes the screen.
        activity.done.performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.teldania.rewards", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertTrue(activity.isFinishing)
        assertTrue(PreferencesUtil.getBoolean("guide_user", false))
        PreferencesUtil.putBoolean("guide_user", false)
        // Started without the guide's intent, the screen offers close_guide, which also marks the
        // guide done.
        val closing = Robolectric.buildActivity(OpenNotificationActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, closing.close_guide.visibility)
        closing.close_guide.performClick()
        assertTrue(closing.isFinishing)
        assertTrue(PreferencesUtil.getBoolean("guide_user", false))
    }
}
