/*
 * A platform Dialog holding a progress layout in which a progress bar and a success icon take
 * turns. Callers create it, may set text and call notCancelable, then call show, which returns the
 * same instance for chaining, and later dismiss. Init sets the content, stretches the window to
 * full width and clears its background so only the layout draws, then caches the two swappable
 * views.
 */
package com.syneto.piceaconnector.workflow.base.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.syneto.pbkuikit.components.PBKImageView
import com.syneto.pbkuikit.components.PBKProgressbar
import com.syneto.piceaconnector.R

class ProgressDialog(val context: Context) {

    private val dialog = Dialog(context)

    private var progressBar: PBKProgressbar;
    private var successIcon: PBKImageView;

    init {
        dialog.setContentView(R.layout.progress_dialog_layout)

        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        progressBar = dialog.findViewById(R.id.dialog_progress_bar)

        successIcon = dialog.findViewById(R.id.dialog_success_icon)
    }

    fun setInfoText(titleText:String){
        // The text view is looked up on each call rather than cached like the bar and icon.
        val infoTextView: TextView = dialog.findViewById(R.id.progress_dialog_text)
        infoTextView.text = titleText
    }
    /**
     * With showSuccessIcon, a toggle: one view is VISIBLE and the other GONE, so the hidden one
     * takes no space.
     */
    fun showProgressBar() {
        successIcon.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun showSuccessIcon() {
        progressBar.visibility = View.GONE
        successIcon.visibility = View.VISIBLE
    }

    fun show(): ProgressDialog {
        dialog.show()
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Blocks both the back key and outside touches, so the dialog closes only through dismiss.
     */
    fun notCancelable(){
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }
}
