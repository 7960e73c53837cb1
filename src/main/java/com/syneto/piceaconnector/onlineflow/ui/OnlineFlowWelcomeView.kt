/*
 * Custom ConstraintLayout that inflates the online flow welcome layout into itself, fills its
 * parent and keeps references to its proceed button, operation list and title. Callers then fill
 * the list with setOperationItems, wire the button with setProceedActionListener and pick the
 * title with setTitles. Each setter works only on views that the init block has already looked up.
 */
package com.syneto.piceaconnector.onlineflow.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments.TestSetsAdapter

class OnlineFlowWelcomeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val welcomeProceedButton: Button
    private val operationsLists: ListView
    private val titleText: TextView


    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.online_flow_welcome_view, this)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        welcomeProceedButton = findViewById(R.id.online_welcome_proceed)
        operationsLists = findViewById(R.id.welcome_operation_list)
        titleText = findViewById(R.id.online_title_view)
    }

    fun setOperationItems(lists: List<String>) {
        val adapter = TestSetsAdapter(context, lists)
        operationsLists.adapter = adapter
    }

    fun setProceedActionListener(unit: () -> Unit) {
        welcomeProceedButton.setOnClickListener {
            unit()
        }
    }

    fun setTitles(autoPreviv: Boolean) {
        // When the flag is true the title keeps the text the layout inflated. Only false replaces
        // it with the welcome_to_verify string.
        if (autoPreviv) return
        titleText.text = context.getString(R.string.welcome_to_verify)
    }
}
