package com.syneto.piceaconnector.ui.main.dialogs

import android.app.AlertDialog
import android.widget.ProgressBar
import com.syneto.helpermodule.ActivityManager

/**
 * Holds at most one dialog; a second show() dismisses the earlier one before replacing the
 * reference, so dismiss() always reaches the one on screen.
 */
object LoadingDialog {
    private var dialog: AlertDialog? = null

    @JvmStatic
    fun show() {
        // Built on the top activity of the stack; that activity may be null when the stack is
        // empty.
        val activity = ActivityManager.activityStack.lastOrNull()
        val progressBar = ProgressBar(activity)

        val builder = AlertDialog.Builder(activity)
            .setView(progressBar)
            .setCancelable(false)

        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = builder.create()

        dialog?.run {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        dialog?.show()
    }

    @JvmStatic
    fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }
}
