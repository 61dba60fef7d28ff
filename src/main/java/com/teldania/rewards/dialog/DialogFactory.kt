/*
 * Wraps a view in a plain AlertDialog; with no view given it inflates the dialog_wait layout,
 * which PaypalDialog uses while waiting.
 */
package com.teldania.rewards.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.teldania.rewards.R

object DialogFactory {
    /**
     * The default layout is inflated with a null parent, so its root's layout params are not
     * applied.
     */
    fun createDialog(context: Context, content:View = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null)): Dialog {
        return AlertDialog.Builder(context).setView(content).create()
    }
}
