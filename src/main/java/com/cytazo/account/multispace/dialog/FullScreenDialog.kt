/*
 * Dialog built with the R.style.dialog theme whose window is stretched to match the parent in both
 * directions when onCreate runs.
 */
package com.cytazo.account.multispace.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.teldania.rewards.R

open class FullScreenDialog(context: Context) : Dialog(context, R.style.dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
