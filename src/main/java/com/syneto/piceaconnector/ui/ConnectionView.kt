/*
 * Each constructor calls init, which inflates ConnectionLayoutBinding into this view and sizes the
 * view to fill its parent. setConnectionStatus then switches the label, icon colour and spinner
 * between the two states.
 */
package com.syneto.piceaconnector.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.ConnectionLayoutBinding

/**
 * Full-screen connection state shown by BaseActivity while a link or session is being opened; the
 * same views and states as BaseConnectingFragment.
 */
class ConnectionView : FrameLayout {

    enum class ConnectionStatus {
        CONNECTING, CONNECTED
    }

    /**
     * Assigned by init from each constructor, so it is set before any call to setConnectionStatus.
     */
    private lateinit var binding: ConnectionLayoutBinding

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun setConnectionStatus(connectionStatus: ConnectionStatus) {
        // Any status other than CONNECTING takes the connected branch.
        if (connectionStatus == ConnectionStatus.CONNECTING) {
            binding.socketConnectionTextView.text = context.getString(R.string.connecting)
            binding.socketConnectionStatusImageView.brandedColor = PBKColor.WARNING
            binding.socketConnectionProgressBar.visibility = View.VISIBLE
        } else {
            binding.socketConnectionTextView.text = context.getString(R.string.connected)
            binding.socketConnectionStatusImageView.brandedColor = PBKColor.SUCCESS
            // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift
            // between the two states.
            binding.socketConnectionProgressBar.visibility = View.INVISIBLE
        }
    }

    private fun init() {
        binding = ConnectionLayoutBinding.inflate(LayoutInflater.from(context), this, true)
        // Applies when the view is added without its own layout params.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
