/*
 * Shows one of two full-screen prompts picked by type. With 0 it invites sign-up and opens
 * RegistAcitivity; with 1 it reports a deposit and opens MainActivity with go_wallet set to true.
 * The same type picks both the styling in init and the target in the confirm handler, so the two
 * branches have to change together.
 */
package com.teldania.rewards.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.teldania.rewards.MainActivity
import com.teldania.rewards.R
import com.teldania.rewards.RegistAcitivity
import com.cytazo.account.multispace.dialog.FullScreenDialog
import kotlinx.android.synthetic.main.dialog_prompt.*

class PromptDialog(context: Context, type:Int) : FullScreenDialog(context){

    init {
        setContentView(R.layout.dialog_prompt)
        // Any other type keeps the layout's own texts and icon, and confirm then only dismisses.
        if (type == 0) {
            title.text = "Register now"
            message.text = "New user sign up for $6"
            icon.setImageResource(R.mipmap.register_img)
            btn_confirm.setBackgroundResource(R.drawable.selector_corner_primary_color)
            btn_confirm.setTextColor(Color.parseColor("#FFFFFF"))
            btn_confirm.setText("Sign Up")
        } else if (type == 1) {
            title.text = "Got Deposit"
            message.text = "You just got 6 USD deposit in your wallet "
            icon.setImageResource(R.mipmap.deposit_img)
            btn_confirm.setBackgroundResource(R.drawable.bg_corner_20)
            btn_confirm.setTextColor(Color.parseColor("#02CCB1"))
            btn_confirm.setText("Check here")
        }
        btn_close.setOnClickListener {
            dismiss()
        }
        btn_confirm.setOnClickListener {
            if (type == 0) {
                val intent = Intent(context, RegistAcitivity::class.java)
                context.startActivity(intent)
            } else if (type == 1){
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("go_wallet", true)
                context.startActivity(intent)
            }
            // Runs in every case, after any activity has been started.
            dismiss()
        }
    }


}
