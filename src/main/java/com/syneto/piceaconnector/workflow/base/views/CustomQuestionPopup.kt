/*
 * Wraps a Dialog that shows a question popup with a title, optional details, an optional image and
 * a single button that closes it. Construction builds and styles the dialog, the setters then fill
 * its views, and show must be called to display it.
 */
package com.syneto.piceaconnector.workflow.base.views

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.squareup.picasso.Picasso

class CustomQuestionPopup(context: Context) {
    var context: Context = context
    private val dialog: Dialog

    init {
        dialog = Dialog(this.context)
        Log.d(TAG, "Init: ")
        dialog.setContentView(R.layout.custom_question_popup)
        if (dialog.window != null) {
            // The window spans the full width and takes only the height its content needs.
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        if (dialog.window != null) {
            // A transparent window background, so only what the layout itself draws appears.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        }
        // The single button only dismisses the popup, and no other action is attached to it here.
        dialog.findViewById<TextView>(R.id.question_popup_button)
            .setOnClickListener { view: View? -> dialog.dismiss() }
    }


    fun setTitle(title: String) {
        dialog.findViewById<TextView>(R.id.question_popup_title).text = title
    }

    fun setCancelText(text: String) {
        dialog.findViewById<TextView>(R.id.question_popup_button).text = text
    }

    fun setInfoText(info: String) {
        // Blank info hides the details view instead of showing an empty line.
        if (info.isBlank()) {
            dialog.findViewById<TextView>(R.id.question_popup_details).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.question_popup_details).text = info
        }
    }

    fun showImage(url: String) {
        Log.d(TAG, "showImage: ")
        val popupImage = dialog.findViewById<ImageView>(R.id.question_popup_image);
        if (url.isBlank()) {
            popupImage.visibility = View.GONE
        } else {
            // Picasso loads the image asynchronously and shows the loading animation until it
            // arrives. A blank URL hides the image view instead.
            Picasso.get()
                .load(url)
                .placeholder(com.syneto.gradingservice.R.drawable.loading_animation)
                .into(popupImage);
        }
    }

    fun setPopupImage(imageBitmap: BitmapDrawable?) {
        Log.d(TAG, "setPopupImage: ")
        // Sets the drawable directly with no loading step, and a null argument clears the image.
        dialog.findViewById<ImageView>(R.id.question_popup_image).setImageDrawable(imageBitmap);
    }

    fun show() {
        Log.d(TAG, "show: ");
        dialog.show()
    }

    fun dismiss() {
        Log.d(TAG, "dismiss: ");
        dialog.dismiss()
    }

    companion object {
        private const val TAG = "CustomQuestionPopup"
    }
}
