/*
 * Shows wallet balances from a Coordinates value and drives the withdraw request. bind writes x, y
 * and z into the cash, pending and lifetime views and wires the cash button to requestWithdraw.
 * requestWithdraw posts to the withdraw endpoint in the background behind a progress dialog and
 * maps the returned state to a toast. The state whose toast asks for the PayPal e-mail also opens
 * PaypalDialog. That dialog's save callback calls requestWithdraw again, whatever the saved flag
 * is, so the request repeats once details are entered.
 */
package com.teldania.rewards.adapter.holder

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.teldania.rewards.R
import com.teldania.rewards.bean.Coordinates
import com.teldania.rewards.dialog.DialogFactory
import com.teldania.rewards.dialog.PaypalDialog
import com.teldania.rewards.toast.showToast
import com.teldania.rewards.util.ThreadUtil
import com.cytazo.account.multispace.net.ApiClient
import com.cytazo.account.multispace.net.ResponseListener
import org.json.JSONObject

class WalletViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Shared across dialogs; it retries with itemView's current context, not the one captured at
     * bind.
     */
    val withdrawCallback = object : PaypalDialog.WithdrawCallback {

        override fun onSaved(saved: Boolean) {
            requestWithdraw(itemView.context)
        }
    }

    private val cashButton: Button
    private val cashView: TextView
    private val pendingView: TextView
    private val lifetimeView: TextView

    init {
        cashButton = itemView.findViewById(R.id.getCash)
        cashView = itemView.findViewById(R.id.money)
        pendingView = itemView.findViewById(R.id.money_pending)
        lifetimeView = itemView.findViewById(R.id.money_lifetime)
    }

    override fun bind(data: Any?) {
        val coordinates = data as Coordinates
        val context = itemView.context
        // Only a cash balance of exactly 0f disables the button; 0.5f or a negative value still
        // enables it.
        cashButton.isEnabled = coordinates.x != 0f
        cashButton.setOnClickListener { requestWithdraw(context) }
        cashView.text = coordinates.x.toString()
        pendingView.text = coordinates.y.toString()
        lifetimeView.text = coordinates.z.toString()
    }

    private fun requestWithdraw(context: Context) {
        val dialog = DialogFactory.createDialog(context)
        dialog.show()
        ThreadUtil.runInBackground(true, Runnable {
            ApiClient.postJson("https://api.service.example/withdraw_request", object : ResponseListener {

                override fun onSuccess(data: String) {
                    dialog.dismiss()
                    val json = JSONObject(data)
                    // getBoolean and getString throw JSONException if a key is missing, after the
                    // dialog is already dismissed, so "state" must be present even on success.
                    val success = json.getBoolean("success")
                    // On failure the server names the reason in "state"
                    val state = json.getString("state")
                    // A false success with an unrecognised state shows nothing.
                    if (success) {
                        showToast("To apply for cash withdrawals success")
                    } else if ("NONE_COMPLETE_ORDER" == state) {
                        showToast("To complete the order to get rewards")
                    } else if ("PAPLY_IS_NULL" == state) {
                        showToast("Only fill out the PayPal E-mail, can rapidly")
                        val paypalDialog = PaypalDialog(context, withdrawCallback)
                        paypalDialog.show()
                    } else if ("ONLY_BONUS_ORDER" == state) {
                        showToast("You must complete an order to extract bounty")
                    } else if ("ALREADY_PENDDING" == state) {
                        showToast("Please do not repeat to submit application for withdrawal")
                    }
                }

                // On error, errMsg is shown directly as the toast text.
                override fun onError(msgId: Int, errMsg: String) {
                    dialog.dismiss()
                    showToast(errMsg)
                }
            }, null)
        })
    }
}
