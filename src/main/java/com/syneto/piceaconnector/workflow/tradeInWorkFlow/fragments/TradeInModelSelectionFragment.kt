/*
 * Shows a single-choice list of the device models that match the current highest trade-in offer
 * and lets the user confirm one before returning to the trade-in screen. onViewCreated fills in
 * the fixed texts, disables the proceed button and hides the device info header. It then hands the
 * offer to displayModelSelectionForOffer, which stores it, builds one radio button per matching
 * model and wires the proceed button to a callback. Checking a button records the model and
 * enables proceed. Pressing proceed passes the model to the view model and navigates to the
 * trade-in fragment.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.QuestionViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.tradeinservice.TradeInOffer

class TradeInModelSelectionFragment : BaseFragment() {
    private var _binding: QuestionViewLayoutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion on a cleared field.
     */
    private val binding get() = _binding!!

    private lateinit var offer: TradeInOffer
    /**
     * Assigned only inside a radio button's checked listener, and the proceed button stays
     * disabled until that listener has run.
     */
    private lateinit var selectedModel: TradeInOffer.MatchingModelInfo

    /**
     * Scoped to the activity, so this fragment shares its state with the other trade-in fragments
     * that use the same provider lookup.
     */
    val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = QuestionViewLayoutBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()

        binding.questionTitleTextView.text = getString(R.string.tradein_matching_model_selection_title)
        binding.questionTextView.text = getString(R.string.tradein_matching_model_selection_message)
        binding.questionProceedButton.text = getString(R.string.action_continue)
        // Starts disabled so proceed cannot read selectedModel before any model has been checked.
        setProceedButtonEnabled(false)
        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)

        val currentOffer = viewModel.currentHighestOffer()!!
        // The callback runs on proceed: the chosen model resets the view model's model selection,
        // and only then does navigation happen.
        displayModelSelectionForOffer(currentOffer) {
            viewModel.resetTradeInModelSelection(it)
            displayTradeInView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) { backEvent ->
            if (backEvent) {
                viewModel.handleBackEvent()
                // Outside a diagnostics run, ask the user whether to quit.
                if (viewModel.analyzeDisplayedTestSet == null) {
                    (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
                }
            }
        }
    }

    private fun displayModelSelectionForOffer(offer: TradeInOffer, completed: (modelInfo: TradeInOffer.MatchingModelInfo) -> Unit) {
        this.offer = offer

        initModelOptionsRadioButtons()

        // Reads selectedModel at click time, not when the listener is set, so it reflects the
        // latest checked option.
        binding.questionProceedButton.setOnClickListener { completed(selectedModel) }
    }

    private fun setProceedButtonEnabled(enabled: Boolean) {
        binding.questionProceedButton.isEnabled = enabled
        // Dims the disabled button to half opacity so its state is visible; enabling restores full
        // opacity.
        if (enabled) binding.questionProceedButton.alpha = 1.0F else binding.questionProceedButton.alpha = 0.5F
    }

    private fun initModelOptionsRadioButtons() {
        val containerLayout = binding.answerOptionsLinearLayout
        //If there is an existing answer options layout don't do anything
        if (containerLayout.childCount > 0) return

        val modelOptionsRadioGroup = RadioGroup(context)
        modelOptionsRadioGroup.orientation = LinearLayout.VERTICAL

        offer.matchingModels.forEach {
            // Each model gets its own inflated button with no parent; the button is attached only
            // when added to the group below.
            val radioButton: RadioButton = ConstraintLayout.inflate(context, R.layout.radio_button_item, null) as RadioButton
            radioButton.text = it.name
            // For example, with three matching models, checking the second one stores that model
            // and enables proceed; unchecking events change nothing.
            radioButton.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
                modelOptionsRadioGroup.clearCheck()
                if (isChecked) {
                    selectedModel = it
                    setProceedButtonEnabled(true)
                }
            })
            modelOptionsRadioGroup.addView(radioButton)
        }
        containerLayout.addView(modelOptionsRadioGroup)
    }

    private fun displayTradeInView() {
        navigateToFragment(R.id.action_to_tradeInFragment, null, true)
    }
}
