/*
 * Asks for a PayPal e-mail and posts it to the backend. Each edit re-checks the text with
 * ValidateUtil and enables ok only for a valid address. Pressing ok closes this dialog, shows a
 * wait dialog from DialogFactory and sends the address as JSON from a background runnable. Both
 * outcomes close the wait dialog and show a toast, and only success calls the WithdrawCallback.
 */
package com.teldania.rewards.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import com.teldania.rewards.R
import com.teldania.rewards.toast.ToastUtil
import com.teldania.rewards.util.ThreadUtil
import com.teldania.rewards.util.ValidateUtil
import com.cytazo.account.multispace.dialog.FullScreenDialog
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import kotlinx.android.synthetic.main.dialog_paypal.*
import org.json.JSONObject

class PaypalDialog(context: Context, listener:WithdrawCallback): FullScreenDialog(context) {

    init {
        setContentView(R.layout.dialog_paypal)
        btn_close.setOnClickListener {
            dismiss()
        }
        email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit, so breaking or clearing a valid address turns ok off again.
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (ValidateUtil.isEmail(sequence.toString())) {
                    ok.isEnabled = true
                } else {
                    ok.isEnabled = false
                }
            }
        })

        ok.setOnClickListener {
            dismiss()
            val dialog = DialogFactory.createDialog(context)
            dialog.show()
            ThreadUtil.runInBackground(true, Runnable {
                val json = JSONObject()
                // The field is read inside the runnable, after this dialog has been dismissed; the
                // body is {"paypal": text}.
                json.put("paypal", email.text.toString())
                ApiClient.postJson("https://api.app-backend.example/setting_paypal", object : ResponseListener {
                    override fun onSuccess(data: String) {
                        dialog.dismiss()
                        ToastUtil.showToast(this, "Set the Paypal E-mail successfully")
                        listener.onSaved(true)
                    }

                    // The error path skips the callback, so the caller hears only of success.
                    override fun onError(code: Int, errMsg: String) {
                        dialog.dismiss()
                        ToastUtil.showToast(this, errMsg)
                    }
                }, json.toString())
            })

        }
    }

    /**
     * In this file onSaved is only ever called with true.
     */
    interface WithdrawCallback {
        fun onSaved(success:Boolean)
    }
}
