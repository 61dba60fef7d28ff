/*
 * Walks through sign-up on RegistAcitivity: requesting an email code, the resend countdown,
 * creating the account, and the deposit prompt that leads to the wallet. Time is advanced by
 * idling the main looper for fixed durations, so the countdown is checked without real waiting.
 */
package com.teldania.rewards

import android.os.Looper
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.dialog.PromptDialog
import com.teldania.rewards.util.PreferencesUtil
import kotlinx.android.synthetic.main.activity_register.*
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
import java.time.Duration

class RegisterTest : AppTest() {
    @Test
    fun registerWithEmailCodeShowsDepositThatOpensWallet() {
        PreferencesUtil.putBoolean("register_rewards", false)
        val activity = Robolectric.buildActivity(RegistAcitivity::class.java).setup().get()
        activity.email.setText("bob@mail.co")
        // A valid email is enough to enable the code button; clicking it disables the button until
        // the countdown ends.
        assertTrue(activity.getCode.isEnabled)
        answer("POST /send_email_code", "{}")
        activity.getCode.performClick()
        assertFalse(activity.getCode.isEnabled)
        val sent = request("POST /send_email_code")
        // The code request goes out without an Authorization header, as no user is logged in yet.
        assertNull(sent.getHeader("Authorization"))
        assertEquals("bob@mail.co", JSONObject(sent.body.readUtf8()).getString("email"))
        // At 1.5 s into the countdown the label reads 29 s; 30 s more takes it past its end,
        // restoring the label and re-enabling the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("29 s", activity.getCode.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("Get code", activity.getCode.text)
        assertTrue(activity.getCode.isEnabled)

        answer("POST /create_user", "{\"token\":\"tok2\"}")
        activity.password.setText("secret2")
        activity.code.setText("123456")
        activity.register.performClick()
        val body = JSONObject(request("POST /create_user").body.readUtf8())
        assertEquals("bob@mail.co secret2 123456", "${body["email"]} ${body["password"]} ${body["code"]}")
        idleUntil { ShadowDialog.getLatestDialog() is PromptDialog }
        // The token from the create_user reply is stored at once, and the account state is
        // email_no_check.
        assertEquals("tok2", AccountManager.user.token)
        assertEquals("email_no_check", AccountManager.user.state)
        val prompt = ShadowDialog.getLatestDialog() as PromptDialog
        assertEquals("Got Deposit", prompt.title.text)
        prompt.btn_confirm.performClick()
        val wallet = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, wallet.component.className)
        assertTrue(wallet.getBooleanExtra("go_wallet", false))
    }
}
