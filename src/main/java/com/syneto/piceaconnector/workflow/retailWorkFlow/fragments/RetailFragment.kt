/*
 * Hosts a three-tab pager for the retail workflow and routes events from a shared view model to
 * the tabs and the host activity. Setup runs in a fixed order. Observers are registered first,
 * then the adapter and tab mediator are built, and only after that is the view model asked to
 * restore a running operation, so the pager already exists. The back observer closes nested
 * diagnostics views one level per press before it asks the user to quit. Selecting a tab sets the
 * activity title and whether its quit action is enabled.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.FragmentRetailBinding
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailPagerAdapter
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailWorkFlowActivity
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFragment as RetailFragmentType
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFragment.Device
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFragment.Diagnostics
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFragment.Verify

class RetailFragment : Fragment() {

    private var _binding: FragmentRetailBinding? = null
    /**
     * The getter unwraps with !!, so it may only be read while the view created in onCreateView
     * exists.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in initializeOnlineViewLayout; the observers and tab listener read it and rely on
     * that call having run.
     */
    private lateinit var pagerAdapter: RetailPagerAdapter

    /**
     * Scoped to the activity through requireActivity(), so fragments sharing that activity get the
     * same instance; lazy creation means the first access must come after attachment.
     */
    val viewModel: RetailFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToParent is false because the fragment manager inserts the returned root into the
        // container itself.
        _binding = FragmentRetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers()
        initializeOnlineViewLayout()
        // Runs last, so any tab selection or device update the restore emits finds the pager and
        // adapter in place.
        viewModel.restoreRunningOperation()
    }

    private fun setObservers() {
        // A null tab type is ignored.
        viewModel.selectTabEvent.observe(viewLifecycleOwner) { fragmentType ->
            fragmentType?.let {
                activateTab(fragmentType)
            }
        }

        viewModel.backEvent.observe(viewLifecycleOwner) { isBackEvent ->
            if (isBackEvent) {
                // The activity handles back first; if it consumes the event, none of the
                // fragment-level unwinding below runs.
                if ((activity as RetailWorkFlowActivity).handleBackAction()) {
                    return@observe
                }

                // Stays true only if no nested view was closed. Each branch that closes one clears
                // it, so a single press pops at most one level.
                var shouldDisplayQuitConfirmDialog = true
                // Back navigating from the issue resolution view
                if ((activity as RetailWorkFlowActivity).issueResolutionViewVisible &&
                    pagerAdapter.dgsFragment?.displayedTestCase != null) {

                    (activity as RetailWorkFlowActivity).setIssueResolutionViewVisible(false)

                    pagerAdapter.dgsFragment?.displayTestCaseResults()
                    (activity as RetailWorkFlowActivity).hideIssueResolutionLayout()
                    (activity as RetailWorkFlowActivity).issueResolutionHelpMenuItem.setVisible(false)

                    viewModel.handleBackEvent()

                    shouldDisplayQuitConfirmDialog = false
                }

                // Back navigating from diagnostic test list
                binding.tabLayout.getTabAt(Diagnostics.value)?.let { tab ->
                    if (shouldDisplayQuitConfirmDialog && tab.isSelected &&
                        pagerAdapter.dgsFragment?.displayedTestSet != null) {

                        pagerAdapter.dgsFragment?.displayTestSetResults()
                        // Leaving the test set returns the tab to its top level, matching the rule
                        // in onTabSelected that quit is disabled only while a test set is
                        // displayed.
                        setQuitActionEnabledInActionBar(true)

                        viewModel.handleBackEvent()
                        shouldDisplayQuitConfirmDialog = false
                    }
                }

                if (shouldDisplayQuitConfirmDialog) {
                    // handleBackEvent is called on every path that reaches this point, including
                    // this fallback.
                    viewModel.handleBackEvent()
                    (activity as RetailWorkFlowActivity).displayQuitConfirmDialog()
                }
            }
        }

        // On completion, the help view is closed, then any open issue-resolution view, and the
        // test set results are always shown last.
        viewModel.diagnostiesDoneEvent.observe(viewLifecycleOwner) {
            if ((activity as RetailWorkFlowActivity).isIssueResolutionHelpViewVisible) {
                (activity as RetailWorkFlowActivity).setIssueResolutionHelpViewVisibility(false)
            }

            if ((activity as RetailWorkFlowActivity).issueResolutionViewVisible &&
                pagerAdapter.dgsFragment?.displayedTestCase != null) {

                (activity as RetailWorkFlowActivity).setIssueResolutionViewVisible(false)

                pagerAdapter.dgsFragment?.displayTestCaseResults()
                (activity as RetailWorkFlowActivity).hideIssueResolutionLayout()
                (activity as RetailWorkFlowActivity).issueResolutionHelpMenuItem.setVisible(false)
            }

            pagerAdapter.dgsFragment?.displayTestSetResults()
        }

        viewModel.updateDeviceInfoEvent.observe(viewLifecycleOwner) {
            // The device info is read from the view model when the event fires, not from the event
            // payload.
            pagerAdapter.deviceFragment?.updateDeviceInfo(viewModel.deviceInformation)
        }
    }

    private fun activateTab(fragmentType: RetailFragmentType) {
        // The tab index equals the enum's value, the same mapping the mediator and the listener
        // use.
        val tab: TabLayout.Tab? = binding.tabLayout.getTabAt(fragmentType.value)
        if (tab != null) {
            // The tab view is enabled before selection, so a previously disabled tab can become
            // active.
            tab.view?.isEnabled = true
        }
        tab?.select()

        binding.viewPager.setCurrentItem(fragmentType.value, true)
    }

    private fun initializeOnlineViewLayout() {
        pagerAdapter = RetailPagerAdapter(requireActivity())
        binding.viewPager.adapter = pagerAdapter

        // Positions that match none of the three values get no icon.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            when (position) {
                Device.value -> {
                    tab.setIcon(R.drawable.ic_device_details_tab)
                }
                Verify.value -> {
                    tab.setIcon(R.drawable.ic_verify_tab)
                }
                Diagnostics.value -> {
                    tab.setIcon(R.drawable.ic_diagnostics_tab)
                }
            }
        }.attach()

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Inside run, getString and setTitle resolve against the activity; nothing happens
                // while the fragment is detached.
                activity?.run {
                    val title: String

                    when(tab.position) {
                        Device.value -> {
                            (activity as RetailWorkFlowActivity).updateDeviceInformationViews()
                            setQuitActionEnabledInActionBar(true)
                            title = getString(R.string.otf_title_device)
                        }
                        Diagnostics.value -> {
                            // Quit is disabled while a test set is open inside the diagnostics
                            // tab.
                            setQuitActionEnabledInActionBar(pagerAdapter.dgsFragment?.displayedTestSet == null)
                            title = getString(R.string.otf_title_diagnostics)
                        }
                        Verify.value -> {
                            setQuitActionEnabledInActionBar(true)
                            title = getString(R.string.device_details_title_checks)
                        }
                        else -> {
                            setQuitActionEnabledInActionBar(true)
                            title = getString(R.string.app_name)
                        }
                    }

                    setTitle(title)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Assumes the host is RetailWorkFlowActivity; the cast throws if it is another activity or
     * there is none.
     */
    private fun setQuitActionEnabledInActionBar(shouldEnable: Boolean) {
        (activity as RetailWorkFlowActivity).setQuitActionEnabledInActionBar(shouldEnable)
    }
}
