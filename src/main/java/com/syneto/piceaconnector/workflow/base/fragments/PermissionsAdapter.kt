/*
 * The adapter shows one row per rationale text and uses each row's position as its id. getView
 * reuses a recycled row by binding it instead of inflating a new one.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.syneto.piceaconnector.databinding.PermissionRationaleRowItemBinding

/**
 * List adapter of the permission request screen: one row per permission rationale text.
 */
class PermissionsAdapter(private val rationales: List<CharSequence?>, context: Context?) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = rationales.size

    override fun getItem(position: Int): CharSequence? = rationales[position]

    /**
     * Positions are the only ids, so they change when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is bound rather than inflated again; bind expects a row whose layout came
        // from PermissionRationaleRowItemBinding.
        val row = if (convertView == null) {
            PermissionRationaleRowItemBinding.inflate(inflater, parent, false)
        } else {
            PermissionRationaleRowItemBinding.bind(convertView)
        }
        // A null rationale shows as an empty row.
        row.permissionRationaleTextView.text = rationales[position]
        return row.root
    }
}
