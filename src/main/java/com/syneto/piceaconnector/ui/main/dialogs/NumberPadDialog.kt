/*
 * Asks for a numeric PIN in an alert dialog and checks its length locally. A six-digit entry goes
 * to the caller's OnNumberEntered together with a ResultCallback, and the dialog closes only when
 * that callback reports it valid. The Continue button is built with a null listener, and its real
 * handler is attached after show(), so a click that fails validation leaves the dialog open. The
 * window is widened like ErrorDialog's and the keyboard is forced visible.
 */
package com.syneto.piceaconnector.ui.main.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import com.syneto.piceaconnector.R

object NumberPadDialog {

    /**
     * isValid true dismisses the PIN dialog; false shows an ErrorDialog with errorMessage, or the
     * expired-PIN text when errorMessage is null.
     */
    interface ResultCallback {
        fun onResult(isValid: Boolean, errorMessage: String?)
    }

    interface OnNumberEntered {
        fun onEntered(pin: String, callback: ResultCallback)
    }

    @JvmStatic
    fun show(context: Context, onNumberEntered: OnNumberEntered) {
        val editText = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(Color.BLACK)
            // A spacing of 1.0 em spreads the digits apart.
            letterSpacing = 1.0f
            gravity = Gravity.CENTER
        }

        val frameLayout = FrameLayout(context)
        val margin = 24.dpToPx(context)
        frameLayout.apply {
            setPadding(margin, 0, margin, 0)
            addView(editText)
        }

        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.alert_enter_pin_title)
            .setView(frameLayout)
            .setPositiveButton(R.string.action_continue, null)
            .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }

        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.show()

        // getButton returns the button only after show(), which is why this step comes after it.
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            // Input is trimmed first, so "12345" opens the invalid-PIN dialog and "123456" goes on
            // to the callback.
            val inputNumber = editText.text.toString().trim()

            when {
                // An empty entry gets an inline field error that reuses the title string.
                inputNumber.isEmpty() -> {
                    editText.error = context.getString(R.string.alert_enter_pin_title)
                }
                inputNumber.length != 6 -> {
                    ErrorDialog.show(context, context.getString(R.string.alert_invalid_pin_message))
                }
                else -> {
                    val callback = object : ResultCallback {
                        override fun onResult(isValid: Boolean, errorMessage: String?) {
                            if (isValid) {
                                dialog.dismiss()
                            } else {
                                (context as? Activity)?.runOnUiThread {
                                    ErrorDialog.show(context, errorMessage ?: context.getString(R.string.alert_expired_pin_message))
                                }
                            }
                        }
                    }
                    onNumberEntered.onEntered(inputNumber, callback)
                }
            }
        }

        // Show keyboard
        editText.requestFocus()
        // Asks for the soft keyboard to stay shown while the dialog has focus.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        dialog.window?.let { window ->
            window.attributes = window.attributes.apply {
                val horizontalMargin = 32.dpToPx(context)
                width = context.resources.displayMetrics.widthPixels - (horizontalMargin * 2)
            }
        }
    }

    private fun Int.dpToPx(context: Context): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), context.resources.displayMetrics
    ).toInt()
}
