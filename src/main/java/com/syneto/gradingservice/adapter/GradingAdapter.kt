/*
 * Fills a list with one grading_item row per entry of the results list given to the adapter. Each
 * row shows a text and an icon chosen by that entry's result code. A recycled row is reused when
 * the list offers one, and a new row is inflated otherwise.
 */
package com.syneto.gradingservice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.syneto.gradingservice.R
import com.syneto.gradingservice.model.GradingResults

/**
 * One grading_item row per result: result 0 is no crack, 1 a crack, anything else unknown.
 */
class GradingAdapter(context: Context, private val results: List<GradingResults>) :
    ArrayAdapter<GradingResults>(context, R.layout.grading_item, results) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row still shows its old text and icon; every branch below sets both again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.grading_item, parent, false)
        val text = view.findViewById<TextView>(R.id.grading_item_text)
        val image = view.findViewById<ImageView>(R.id.grading_item_image)

        // Worked example: result 1 shows the crack text with the error icon, and a code such as 2
        // or -1 falls to the unknown branch.
        when (results[position].result) {
            0 -> {
                text.setText(R.string.no_crack_detected)
                image.setImageResource(R.drawable.ic_icon_green_check_mark)
            }
            1 -> {
                text.setText(R.string.crack_detected)
                image.setImageResource(R.drawable.ic_icon_error)
            }
            else -> {
                text.setText(R.string.unknown_result)
                image.setImageResource(R.drawable.ic_test_status_fail)
            }
        }
        return view
    }
}
