/*
 * Wraps a Dialog with a title, info text, an optional error image and two buttons, OK and cancel.
 * The button click handlers are set once at construction and forward to whichever listener was
 * registered last, so listeners can be set before or after show. Neither button dismisses the
 * dialog by itself; a registered listener must call dismiss.
 */
package com.syneto.piceaconnector.workflow.base.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.syneto.piceaconnector.R

class DoubleActionDialog(val context: Context) {
    private val dialog: Dialog
    /**
     * Null until a listener is registered, and a click with no listener does nothing.
     */
    private var okButtonListener: OnClickListener? = null
    private var cancelButtonListener: OnClickListener? = null

    init {
        dialog = Dialog(context)
        dialog.setContentView(R.layout.double_action_dialog)
        // The window stretches to full width and wraps its height, and the transparent background
        // lets the layout's own shape show.
        if (dialog.window != null) dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        if (dialog.window != null) dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<Button>(R.id.double_action_cancel).setOnClickListener { v: View ->
            if (cancelButtonListener != null) {
                cancelButtonListener!!.onClick(v)
            }
        }
        dialog.findViewById<Button>(R.id.double_action_ok).setOnClickListener { v: View ->
            if (okButtonListener != null) {
                okButtonListener!!.onClick(v)
            }
        }
    }

    fun showErrorImage() {
        // These three views are only ever made visible; nothing in this class hides them again.
        dialog.findViewById<ImageView>(R.id.double_action_image).visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.double_action_view_top_left).visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.double_action_view_top_right).visibility = View.VISIBLE
    }

    fun setTitle(titleText: String) {
        val title = dialog.findViewById<TextView>(R.id.double_action_title)
        // Setting the title also forces its view visible, as setInfoText does for the info text.
        title.visibility = View.VISIBLE
        title.text = titleText
    }

    fun setCancelText(text: String) {
        dialog.findViewById<TextView>(R.id.double_action_cancel).text = text
    }

    fun setOkText(text: String) {
        dialog.findViewById<TextView>(R.id.double_action_ok).text = text
    }

    fun setInfoText(info: String) {
        val infoTextView = dialog.findViewById<TextView>(R.id.double_action_info)
        infoTextView.visibility = View.VISIBLE
        infoTextView.text = info
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun notCancelable() {
        // Blocks both the back key and taps outside, leaving the buttons as the only way out, and
        // only if their listeners dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    fun onCancelButtonListener(listener: OnClickListener) {
        cancelButtonListener = listener
    }

    fun onOkButtonListener(listener: OnClickListener) {
        okButtonListener = listener
    }
}
