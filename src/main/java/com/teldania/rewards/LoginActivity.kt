/*
 * Signs a user in with email and password. Input is checked locally, then posted as JSON from a
 * background runnable. On success the credentials, token and account state are stored and the
 * screen finishes with RESULT_OK. The register screen is started for a result, and a successful
 * registration also closes this screen. As the user types, the email field decides whether the
 * login button is enabled, and saved credentials prefill both fields.
 */
package com.teldania.rewards

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.teldania.rewards.account.AccountManager
import com.teldania.rewards.dialog.DialogFactory
import com.teldania.rewards.toast.showToast
import com.teldania.rewards.util.ThreadUtil
import com.teldania.rewards.util.ValidateUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class LoginActivity : BaseActionbarActivity() {

    /**
     * Built on first use, once the activity exists; shown while a request is pending and dismissed
     * in either callback.
     */
    val dialog by lazy { DialogFactory.createDialog(this) }

    companion object {
        /**
         * Request code for the register screen; only a RESULT_OK under this code ends the login
         * screen.
         */
        private var requestCode = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        goRegist.setOnClickListener {
            val intent = Intent(this, RegistAcitivity::class.java)
            startActivityForResult(intent, requestCode)
        }
        login.setOnClickListener {
            attemptLogin()
        }
        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every keystroke, so the button stays enabled only while the text passes the
            // email check; the password is checked later, in validateInput.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ValidateUtil.isEmail(s.toString())) {
                    login.isEnabled = true
                } else {
                    login.isEnabled = false
                }
            }

        })
        // Set after the watcher is attached, so a prefilled email also updates the button state.
        email.setText(AccountManager.user.email)
        password.setText(AccountManager.user.password)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == LoginActivity.requestCode) {
            finish()
        }
    }

    fun attemptLogin() {
        val email_ = email.text.toString()
        val password_ = password.text.toString()
        if (validateInput(email_, password_)) {
            login(email_, password_)
        }
    }

    /**
     * The email is checked first, so only one toast shows even when both fields are invalid.
     */
    private fun validateInput(email_: String, password_: String): Boolean {
        if (!ValidateUtil.isEmail(email_)) {
            showToast("Please enter the correct email")
            return false
        }
        if (!ValidateUtil.isPassword(password_)) {
            showToast("Please enter at least 6 characters or Numbers")
            return false
        }
        return true
    }

    private fun login(email_: String, password_: String) {
        dialog.show()
        ThreadUtil.runInBackground(true, Runnable {
            val params = JSONObject()
            params.put("email", email_)
            params.put("password", password_)
            ApiClient.postJson("https://api.service.example/api-token-auth", object : ResponseListener {
                override fun onSuccess(data: String) {
                    dialog.dismiss()
                    this@LoginActivity.showToast("Login successfully")
                    val json = JSONObject(data)
                    val token = json.getString("token")
                    // A response without a state field is stored as email_no_check.
                    val state = json.optString("state", "email_no_check")
                    AccountManager.saveCredentials(email_, password_, token, state)
                    // Lets a caller that started this screen for a result know that the login
                    // succeeded.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(code: Int, errMsg: String) {
                    dialog.dismiss()
                    this@LoginActivity.showToast(errMsg)
                }
            }, params.toString(), null)
        })
    }
}
