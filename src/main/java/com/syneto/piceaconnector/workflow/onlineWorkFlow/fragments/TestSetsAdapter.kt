/*
 * Turns a list of names into rows, each showing the name, its 1-based number and a separator that
 * only the last row hides. Rows are inflated from diagnostic_list_item, or convertView is reused
 * when the list view supplies one.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syneto.piceaconnector.R

class TestSetsAdapter(context: Context, val testSets: List<String>) :
    ArrayAdapter<String>(context, 0, testSets) {
    /**
     * A reused convertView keeps values from its earlier row, so every field below is set on each
     * call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.diagnostic_list_item, parent, false)

        val item = getItem(position)
        view.findViewById<TextView>(R.id.item_test_name).text = item
        // Position 0 shows "1", so a three-item list is numbered 1 to 3.
        view.findViewById<TextView>(R.id.item_count_text).text = (position + 1).toString()

        // Only the last row hides its separator; recycled rows must show it again
        if (testSets.size == position + 1) view.findViewById<View>(R.id.item_view).visibility =
            View.GONE
        else view.findViewById<View>(R.id.item_view).visibility = View.VISIBLE
        return view
    }
}
