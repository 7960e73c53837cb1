/*
 * Shows a modal alert that has only a title and an OK button that closes it, on a white
 * background. After show() it widens the window to the screen width minus 32 dp on each side.
 */
package com.syneto.piceaconnector.ui.main.dialogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import com.syneto.diagnosticsservice.R

object ErrorDialog {

    @JvmStatic
    fun show(context: Context, titleMessage: String) {
        val builder = AlertDialog.Builder(context)
            .setTitle(titleMessage)
            .setPositiveButton(R.string.action_ok) { dialog, _ ->
                dialog.dismiss()
            }

        val dialog = builder.create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        dialog.show()

        val window = dialog.window
        val layoutParams = window?.attributes
        // For example, at 2.625 pixels per dp, 32 dp becomes 84 px, so a 1080 px screen gives a
        // width of 912.
        val horizontalMarginPx = 32.dpToPx(context)

        layoutParams?.width = context.resources.displayMetrics.widthPixels - (horizontalMarginPx * 2)

        dialog.window?.attributes = layoutParams
    }

    /**
     * applyDimension returns a float, and toInt() cuts off the fraction.
     */
    private fun Int.dpToPx(context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            this.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
}
