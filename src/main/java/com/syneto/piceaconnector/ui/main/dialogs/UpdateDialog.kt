/*
 * Wraps an AppCompat AlertDialog built from an inflated layout that has a skip button and an
 * update button. Skip cancels the dialog, which fires any listener passed to setCancelListener.
 * Update hands the click to the listener from setUpdateButtonListener and leaves closing the
 * dialog to that listener. The back key can cancel the dialog, but a touch outside it cannot.
 */
package com.syneto.piceaconnector.ui.main.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.syneto.piceaconnector.R

class UpdateDialog(context: Context) {

    companion object {
        private const val TAG = "UpdateDialog"
    }

    private val dialog: AlertDialog
    /**
     * Read when the button is clicked, so it can be set after construction; while it is null,
     * update clicks do nothing.
     */
    private var updateButtonListener: View.OnClickListener? = null

    init {
        val activity = context as? Activity
        val parent = activity?.findViewById<ViewGroup>(android.R.id.content)
        // With attachToRoot false the parent only supplies layout parameters, and it is null when
        // the context is not an Activity.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, parent, false)

        dialogView.findViewById<Button>(R.id.skip_button).setOnClickListener {
            cancel()
        }
        dialogView.findViewById<Button>(R.id.update_button).setOnClickListener {
            updateButtonListener?.onClick(it)
        }

        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)

        // A transparent window lets the inflated layout's own background show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setUpdateButtonListener(listener: View.OnClickListener?) {
        updateButtonListener = listener
    }

    fun setCancelListener(listener: DialogInterface.OnCancelListener?) {
        dialog.setOnCancelListener(listener)
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    private fun cancel() {
        dialog.cancel()
    }
}
