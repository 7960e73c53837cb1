/*
 * Wraps a platform Dialog built from action_dialog_layout in a fluent builder. Each setter changes
 * one view of the dialog and returns the same ActionDialog, so calls can be chained before show().
 * The OK and cancel buttons first run their stored listener and then dismiss the dialog; the OK
 * path also cancels the countdown. setTimerText starts a CountDownTimer that ticks every second
 * and writes an "mm: ss" label; when it finishes it runs the supplied callback and dismisses.
 * Listeners can be set after construction, because the button handlers read the fields at click
 * time.
 */
package com.syneto.diagnosticsservice.ui.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.syneto.diagnosticsservice.R

class ActionDialog(val context: Context) {
    private var openSettingButtonListener: View.OnClickListener? = null
    private var runButtonListener: View.OnClickListener? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Created eagerly so that init can inflate the layout and wire both buttons before any setter
     * runs.
     */
    internal val dialog: Dialog = Dialog(context)

    init {
        this.dialog.setContentView(R.layout.action_dialog_layout)
        this.dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Replaces the default window background with a transparent one, so only the inflated
        // layout is drawn.
        this.dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        this.dialog.findViewById<Button>(R.id.action_cancel).setOnClickListener {
            this.openSettingButtonListener?.onClick(it)
            this.dismiss()
        }

        this.dialog.findViewById<Button>(R.id.action_ok).setOnClickListener {
            this.runButtonListener?.onClick(it)
            // Cancelling here stops onFinish from running the timeout callback after the user has
            // already chosen OK.
            countDownTimer?.cancel()
            this.dismiss()
        }
    }

    fun setTitle(titleText: String): ActionDialog {
        val tvTitle = this.dialog.findViewById<TextView>(R.id.action_title)
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = titleText
        return this
    }

    fun setCancelText(text: String): ActionDialog {
        val tvCancel = this.dialog.findViewById<TextView>(R.id.action_cancel)
        // An empty label keeps the visibility the layout gives the button; any non-empty text
        // makes it visible.
        if (text.isNotEmpty()) {
            tvCancel.visibility = View.VISIBLE
        }
        tvCancel.text = text
        return this
    }

    fun setOkText(text: String): ActionDialog {
        val tvOk = this.dialog.findViewById<TextView>(R.id.action_ok)
        tvOk.text = text
        return this
    }

    fun setInfoText(info: String): ActionDialog {
        val tvInfo = this.dialog.findViewById<TextView>(R.id.action_info)
        tvInfo.visibility = View.VISIBLE
        tvInfo.text = info
        return this
    }

    /**
     * This only ever shows the timer view; passing false leaves its visibility unchanged.
     */
    fun setTimerTextVisibility(b: Boolean): ActionDialog {
        if (b) {
            val tvTimer = this.dialog.findViewById<TextView>(R.id.action_timer)
            tvTimer.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * time is the total duration in milliseconds, and counting starts as soon as this is called,
     * not at show().
     */
    fun setTimerText(time: Long, looper: () -> Unit): ActionDialog {
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 125000 ms left gives 125 s, which is 2 minutes and 5 seconds, shown as
                // "02: 05". Minute counts of 100 or more print without padding.
                var minutes = (millisUntilFinished / 1000) / 60
                var seconds = (millisUntilFinished / 1000) % 60
                var minutesStr = minutes.toString()
                var secondStr = seconds.toString()
                if (minutes < 10) {
                    minutesStr = "0$minutes"
                }
                if (seconds < 10) {
                    secondStr = "0$seconds"
                }
                val text = "$minutesStr: $secondStr"
                this@ActionDialog.dialog.findViewById<TextView>(R.id.action_timer).text = text
            }

            override fun onFinish() {
                looper.invoke()
                // dismiss checks isShowing, so if a button already closed the dialog this step
                // does nothing more.
                this@ActionDialog.dismiss()
            }

        }.start()
        return this
    }

    fun show(): ActionDialog {
        this.dialog.show()
        return this@ActionDialog
    }

    fun dismiss(): ActionDialog {
        // The isShowing guard lets the button handlers and the timer all call dismiss without
        // closing the dialog twice.
        if (this.dialog.isShowing)
            this.dialog.dismiss()
        return this
    }

    /**
     * Blocks back-press and outside-touch dismissal, so the dialog closes only through its
     * buttons, the timer or dismiss().
     */
    fun notCancelable(): ActionDialog {
        this.dialog.setCancelable(false)
        this.dialog.setCanceledOnTouchOutside(false)
        return this
    }

    fun onCancelButtonListener(listener: View.OnClickListener): ActionDialog {
        this.openSettingButtonListener = listener
        return this
    }

    fun onOkButtonListener(listener: View.OnClickListener): ActionDialog {
        this.runButtonListener = listener
        return this
    }
}
