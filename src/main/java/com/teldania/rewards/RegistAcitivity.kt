/*
 * Registers a new account by email. The user first asks for a verification code, which starts a
 * 30-second countdown on the Get code button, and then submits email, password and code. Input is
 * checked locally and then posted as JSON from a background task while a progress dialog is shown;
 * each response listener dismisses that dialog. The isCountingDown flag is shared by the countdown
 * timer, the Get code click handler and the email TextWatcher, so typing cannot re-enable the
 * button mid-countdown. On success the token and email-check state are stored through
 * AccountManager.
 */
package com.teldania.rewards

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.dialog.DialogFactory
import com.teldania.rewards.dialog.PromptDialog
import com.teldania.rewards.toast.ToastUtil
import com.teldania.rewards.util.PreferencesUtil
import com.teldania.rewards.util.ThreadUtil
import com.teldania.rewards.util.ValidateUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

class RegistAcitivity : BaseActionbarActivity() {

    /**
     * if we are counting down
     */
    var isCountingDown = false

    /**
     * Created on first show and reused by both network calls, so the screen has a single progress
     * dialog.
     */
    val dialog: Dialog by lazy {
        DialogFactory.createDialog(this)
    }

    /**
     * Created once on first use and restarted by each Get code click. The button is disabled while
     * the timer runs, so it cannot be started twice.
     */
    private val timer: CountDownTimer by lazy {
        object : CountDownTimer(30000, 1000) {
            override fun onFinish() {
                isCountingDown = false
                // Re-enables the button without re-checking the email field. The TextWatcher only
                // re-evaluates the field on the next edit.
                getCode.isEnabled = true
                getCode.text = "Get code"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining time: 29500 ms shows as "29 s" and 900 ms
                // as "0 s".
                val second = millisUntilFinished / 1000
                getCode.text = "$second s"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        goLogin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        register.setOnClickListener {
            submitRegistration()
        }
        getCode.setOnClickListener {
            val email = email.text.toString()
            if (ValidateUtil.isEmail(email)) {
                // The countdown starts before the request is sent and keeps running if the request
                // fails, so a retry has to wait for onFinish.
                isCountingDown = true
                timer.start()
                getCode.isEnabled = false
                // The local email shadows the synthetic view, so the view is reached through
                // this@RegistAcitivity to read its text again.
                requestEmailCode(this@RegistAcitivity.email.text.toString())
            } else {
                ToastUtil.showToast(this, "Please enter the correct email")
            }
        }

        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val valid = ValidateUtil.isEmail(s.toString())
                // The button is enabled only when the address is valid and no countdown is
                // running. For example, a valid email typed at 12 s remaining leaves the button
                // disabled.
                val enabled = !isCountingDown and valid
                if (enabled) {
                    getCode.isEnabled = true
                } else {
                    getCode.isEnabled = false
                }
            }
        })
    }

    fun submitRegistration() {
        val email = email.text.toString()
        val password = password.text.toString()
        val code = code.text.toString()
        val valid = validateInput(email, password, code)
        if (valid)
            register(email, password, code)
    }

    private fun validateInput(email: String, password: String, code: String): Boolean {
        var result = false

        // Checks run in order and stop at the first failure, so only one message is shown even
        // when several fields are wrong.
        if (!ValidateUtil.isEmail(email)) {
            ToastUtil.showToast(this, "Please enter the correct email")
        } else if (!ValidateUtil.isPassword(password))
            ToastUtil.showToast(this, "Please enter at least 6 characters or Numbers")
        else if (!ValidateUtil.isVerifyCode(code))
            ToastUtil.showToast(this, "Please verification code format")
        else {
            result = true
        }

        return result
    }

    private fun register(email: String, password: String, code: String) {
        dialog.show()
        ThreadUtil.runInBackground(true, Runnable {

            val params = JSONObject()
            params.put("email", email)
            params.put("password", password)
            params.put("code", code)

            ApiClient.postJson("https://api.rewards-app.example/create_user", object : ResponseListener {

                override fun onSuccess(result: String) {
                    dialog.dismiss()
                    ToastUtil.showToast(this, "Registered successfully")

                    val json = JSONObject(result)
                    // getString throws if the response lacks token, while state is optional and
                    // defaults to email_no_check.
                    val token = json.getString("token")

                    val isEmailChecked = json.optString("state", "email_no_check")

                    AccountManager.saveCredentials(email, password, token, isEmailChecked)

                    // The flag is stored before the prompt is shown, so the prompt appears only on
                    // the first successful registration recorded in preferences. In that case the
                    // activity neither sets a result nor finishes here.
                    if (!PreferencesUtil.getBoolean("register_rewards", false)) {
                        PreferencesUtil.putBoolean("register_rewards", true)
                        PromptDialog(this@RegistAcitivity, 1).show()
                    } else {
                        // Later registrations return RESULT_OK and close the screen.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                override fun onError(errCode: Int, errMsg: String) {
                    dialog.dismiss()
                    // The server's message is shown as is, and the form keeps its input so the
                    // user can resubmit.
                    ToastUtil.showToast(this, errMsg)
                }

            }, params.toString(), null)
        })

    }

    private fun requestEmailCode(email: String) {
        dialog.show()
        ThreadUtil.runInBackground(true, Runnable {
            val params = JSONObject()
            params.put("email", email)

            ApiClient.postJson("https://api.rewards-app.example/send_email_code", object : ResponseListener {
                override fun onSuccess(result: String) {
                    dialog.dismiss()
                    // Success only confirms that the code was sent. The countdown started in the
                    // click handler keeps running.
                    ToastUtil.showToast(this, "Send success, please check in your mail")
                }

                override fun onError(errCode: Int, errMsg: String) {
                    dialog.dismiss()
                    ToastUtil.showToast(this, errMsg)
                }

            }, params.toString(), null)
        })

    }
}
