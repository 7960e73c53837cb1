/*
 * A confirmation dialog with a message and cancel and quit buttons, built from quit_dialog_layout.
 * Button clicks go to listeners kept in fields, which are read at click time, so they can be set
 * before or after show. A button with no listener does nothing. Neither button closes the dialog
 * on its own; the caller's listener must call dismiss.
 */
package com.syneto.piceaconnector.workflow.base.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.syneto.piceaconnector.R

class QuitDialog(context: Context) {

    companion object {
        private const val TAG = "QuitDialog"
    }

    private val dialog: AlertDialog
    private val messageTextView: TextView

    private var cancelButtonListener: View.OnClickListener? = null
    private var quitButtonListener: View.OnClickListener? = null

    init {
        // The activity's content view serves only as the parent for resolving layout params;
        // attachToRoot is false, so it is not attached. A non-Activity context gives null here.
        val rootView = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.quit_dialog_layout, rootView, false)
        messageTextView = dialogView.findViewById(R.id.message_text_view)
        val cancelButton = dialogView.findViewById<TextView>(R.id.cancel_button)
        cancelButton.setOnClickListener { view -> cancelButtonListener?.onClick(view) }

        val quitButton = dialogView.findViewById<TextView>(R.id.quit_button)
        quitButton.setOnClickListener { view -> quitButtonListener?.onClick(view) }

        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        // Back press and outside touches leave the dialog open.
        builder.setCancelable(false)

        dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setMessage(message: String) {
        messageTextView.text = message
    }

    fun setCancelButtonListener(listener: View.OnClickListener) {
        cancelButtonListener = listener
    }

    fun setQuitButtonListener(listener: View.OnClickListener) {
        quitButtonListener = listener
    }

}
