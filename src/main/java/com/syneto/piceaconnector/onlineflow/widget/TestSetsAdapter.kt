/*
 * ArrayAdapter that renders each string into a diagnostic_list_item row, reusing convertView when
 * one is given, and shows the string beside its 1-based position.
 */
package com.syneto.piceaconnector.onlineflow.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.syneto.piceaconnector.R

class TestSetsAdapter(context: Context, val testSets: List<String>) :
    ArrayAdapter<String>(context, 0, testSets) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View =
            convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.diagnostic_list_item, parent, false)

        val itemTextView = view.findViewById<TextView>(R.id.item_test_name)
        itemTextView.text = getItem(position)
        val dot = view.findViewById<TextView>(R.id.item_count_text)
        dot.text = "${position + 1}"
        // Sets item_view's visibility in both branches because a recycled row may still be GONE
        // from an earlier last position. With three items, rows 1 and 2 show it and row 3 hides
        // it.
        if(testSets.size == position+1){
            view.findViewById<View>(R.id.item_view).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.item_view).visibility = View.VISIBLE
        }

        return view
    }


}
