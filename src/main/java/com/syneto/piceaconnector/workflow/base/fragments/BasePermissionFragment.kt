/*
 * The binding is created in onCreateView and cleared in onDestroyView. Subclasses reach it through
 * binding, which works only between those two calls.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syneto.piceaconnector.databinding.PermissionRequestViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment

/**
 * Base of the permission request screens: holds the permission request view; subclasses fill its
 * list and buttons.
 */
abstract class BasePermissionFragment : BaseFragment() {

    private var _binding: PermissionRequestViewLayoutBinding? = null

    /**
     * Throws a NullPointerException before onCreateView or after onDestroyView.
     */
    protected val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = PermissionRequestViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views, so the fragment holds none while it has no view.
        _binding = null
    }
}
