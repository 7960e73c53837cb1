/*
 * Walks the user through a list of questions one at a time, collects the answers, and then reports
 * them through the hosting WorkflowBaseActivity. Subclasses supply the view model, the questions,
 * the preloaded bitmaps, the back action and the analyze step. onViewCreated loads the images and
 * questions, and nextQuestion moves an index through them while displayQuestion redraws the
 * header, the image, the button label and the answer widgets. Answer listeners call setAnswer,
 * which stores the choice on the current QuestionData and enables the proceed button once
 * resolved() is true. A stop condition or the last question leads to questionCompleted, which
 * reports the answers and picks the next screen.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import com.syneto.gradingservice.R
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.model.QuestionData
import com.syneto.piceaconnector.databinding.QuestionViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.piceaconnector.workflow.base.views.CustomQuestionPopup
import com.squareup.picasso.Picasso

/**
 * Presents user with a list of questions to proceed further in the workflow.
 */
abstract class BaseQuestionsFragment<VM: WorkflowBaseViewModel> : BaseFragment() {

    companion object {
        private const val TAG = "CustomQuestionsFragment"
    }

    private var _binding: QuestionViewLayoutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because the getter force-unwraps
     * _binding.
     */
    private val binding get() = _binding!!

    protected abstract val viewModel: VM

    /**
     * Duration in seconds
     */
    private val questioningDuration get() = ((System.currentTimeMillis()) / 1000).toInt() - questioningStartTime
    /**
     * Epoch seconds truncated to Int, reset on every onViewCreated, so questioningDuration counts
     * from the latest view creation; for example, a start of 1000 and a current time of 1075
     * report 75.
     */
    private var questioningStartTime = 0

    /**
     * -1 means no question is shown yet; nextQuestion pre-increments, so the first call displays
     * index 0.
     */
    private var currentQuestionIndex = -1
    private val questions = ArrayList<QuestionData>()
    /**
     * Once true, it stays true for this fragment instance: proceed clicks are ignored and a
     * recreated view does not reload the questions.
     */
    private var questionsResolved = false


    /**
     * Keyed by image URL or image_bit string; a missing key falls back to Picasso for question
     * images and to showImage for answer popups.
     */
    private var imageMap : HashMap<String, Bitmap> = HashMap<String, Bitmap>()

    abstract fun getImageBitmap() : HashMap<String, Bitmap>

    /**
     * Return a list of questions to display
     */
    abstract fun getQuestions() : ArrayList<QuestionData>

    /**
     * Sets the preloaded images, keyed by image URL, used for questions and answer options.
     */
    fun setImageBitmap(imageMap: HashMap<String, Bitmap>) {
        this.imageMap = imageMap
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = QuestionViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()

        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)

        questioningStartTime = ((System.currentTimeMillis()) / 1000).toInt()
        // Before completion, a recreated view restarts from the first question, because
        // displayQuestions clears the list and the index and refetches from getQuestions().
        if (!questionsResolved) {
            setImageBitmap(getImageBitmap())
            displayQuestions(getQuestions())
        }

        binding.questionProceedButton.setOnClickListener {
            if (questionsResolved) return@setOnClickListener
            // The stop check runs before advancing, so a stopping answer ends the questionnaire
            // even when questions remain; with an empty list, questionCompleted has already set
            // questionsResolved, so the guard above returns before the uninitialized question is
            // touched.
            if (question.shouldStop()) {
                questionCompleted(stopOnFailure = true)
                return@setOnClickListener
            }

            // Proceed to the next question
            if (!nextQuestion()) {
                // All questions have been answered
                questionCompleted(stopOnFailure = false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers()
    {
        viewModel.apply {

            // Tied to viewLifecycleOwner, so back events are handled only while this view exists;
            // handleBackEvent runs before backAction.
            backEvent.observe(viewLifecycleOwner) {
                if (it) {
                    // If you are already handling back event once, make sure you consume the  event as shown below.
                    viewModel.handleBackEvent()
                    // Handle the back intent.
                    backAction()
                }
            }
        }
    }

    abstract fun backAction()

    /**
     * If the list is empty, nextQuestion returns false at once and completion runs without any
     * question having been drawn.
     */
    private fun displayQuestions(questions: ArrayList<QuestionData>) {
        resetQuestions()

        this.questions.addAll(questions)

        if (!nextQuestion()) {
            // we should not get here unless we pass a zero size list
            questionCompleted(stopOnFailure = false)
        }
    }

    private fun questionCompleted(stopOnFailure: Boolean)
    {
        // Set before the report is sent, so proceed clicks made while the report is pending do
        // nothing.
        questionsResolved = true
        (activity as WorkflowBaseActivity<*>).reportCustomQuestions(requireContext(), questions, questioningDuration) { operationUUID ->
            operationUUID?.let {
                viewModel.addOperationReportStatuses(it)
            }
            // A stop leads to the conditional view; otherwise pending operations go to
            // proceedToAnalyze, and if there are none the completion view is shown.
            if (stopOnFailure) {
                displayConditionalCompletionView()
            } else if (viewModel.hasOperations) {
                proceedToAnalyze()
            } else {
                displayCompletionView()
            }
        }
    }

    /**
     * Go to the previous question (if possible).
     *
     * @return true if moved to the previous questions, false if no more backward movement is possible
     */
    protected fun previousQuestion(): Boolean {
        // At index 0, or at -1 before anything is shown, this returns false and the display does
        // not change; it is protected so subclasses, for example in backAction, can step back.
        return if (currentQuestionIndex - 1 < 0 || questions.size == 0) {
            false
        } else {
            question = questions[--currentQuestionIndex]
            displayQuestion(question)
            true
        }
    }

    /**
     * Go to the next question (if possible).
     *
     * @return true if moved to the next questions, false if no more forward movement is possible
     */
    private fun nextQuestion(): Boolean {
        val value: Boolean
        // At the end, for example index 2 of 3 questions, 3 > 2 gives false; for an empty list, 0
        // > -1 also gives false.
        if (currentQuestionIndex + 1 > questions.size - 1) {
            value = false
        } else {
            // The index is incremented before displayQuestion, so updateProceedButtonText sees the
            // new position.
            question = questions[++currentQuestionIndex]
            displayQuestion(question)
            value = true
        }
        return value
    }

    /**
     * Reset the question counter and list
     */
    private fun resetQuestions() {
        currentQuestionIndex = -1
        questions.clear()
    }

    /**
     * Display a question to the user.
     */
    private fun displayQuestion(question: QuestionData) {
        this.question = question
        updateQuestionUI()
        updateAnswerOptionsUI()
        // The button state comes from resolved(), so a question whose options are already selected
        // can be passed at once.
        setProceedButtonEnabled(question.resolved())
    }

    private lateinit var question: QuestionData

    private fun updateQuestionUI() {
        updateQuestionTitleText()
        updateQuestionText()
        showQuestionImage()
        updateProceedButtonText()
        showQuestionDesc()
    }

    private fun showQuestionDesc() {
        Log.d(TAG, "showQuestionDesc: ")
        // An empty description hides the view so it takes no space.
        if (question.questionDesc.isEmpty()) {
            binding.questionDetailText.visibility = View.GONE
            return
        }
        binding.questionDetailText.visibility = View.VISIBLE
        binding.questionDetailText.text = question.questionDesc
    }

    private fun updateQuestionTitleText() {
        Log.d(TAG, "updateQuestionTitleText: ")
        val vendorTitle = question.vendorTitle
        // The text is still assigned when hidden, so the previous question's title does not
        // linger.
        if (vendorTitle.isEmpty()) {
            binding.questionTitleTextView.visibility = View.GONE
        } else {
            binding.questionTitleTextView.visibility = View.VISIBLE
        }
        binding.questionTitleTextView.text = vendorTitle
    }

    /**
     * UI functions.
     */
    private fun showQuestionImage() {
        Log.d(TAG, "showQuestionImage: ")

        // isBlank, unlike the isEmpty checks elsewhere, also hides the image for a whitespace-only
        // URL.
        if (question.questionImageUrl.isBlank())
        {
            binding.questionImageView.visibility = View.GONE
            return
        }

        binding.questionImageView.visibility = View.VISIBLE
        // A cached bitmap is drawn directly and the method returns; without one, Picasso loads the
        // URL and shows a placeholder meanwhile.
        if(imageMap.containsKey(question.questionImageUrl)) {
            val bitMap: Bitmap? = imageMap.get(question.questionImageUrl)
            bitMap?.let{
                binding.questionImageView.setImageDrawable(BitmapDrawable(requireContext().resources, it))
                return
            }
        }
        Picasso.get()
            .load(question.questionImageUrl)
            .placeholder(R.drawable.loading_image)
            .into(binding.questionImageView)
    }

    private fun updateQuestionText() {
        binding.questionTextView.text = question.question
    }

    private fun updateProceedButtonText() {
        binding.questionProceedButton.text =
            if (currentQuestionIndex == questions.size - 1) {  // Last question
                requireContext().getString(com.syneto.piceaconnector.R.string.action_continue)
            } else {
                requireContext().getString(com.syneto.piceaconnector.R.string.action_next)
            }
    }


    private fun setProceedButtonEnabled(enabled: Boolean) {
        binding.questionProceedButton.isEnabled = enabled
        if (enabled) {
            // Disabled is shown at half opacity and fully opaque when enabled.
            binding.questionProceedButton.alpha = 1.0f
        } else {
            binding.questionProceedButton.alpha = 0.50f
        }
    }

    private fun updateAnswerOptionsUI() {
        // Remove all answer options views
        clearAnswerOptions()

        // Initialize widgets based on the current question
        when (question.type) {
            // Only CHECKBOX and RADIO_BUTTON add widgets; clearAnswerOptions has already emptied
            // the container.
            QuestionData.CustomQuestionType.CHECKBOX -> initAnswerOptionsCheckboxes()
            QuestionData.CustomQuestionType.RADIO_BUTTON -> initAnswerOptionsRadioButtons()
        }
    }

    private fun clearAnswerOptions() {
        binding.answerOptionsLinearLayout.removeAllViews()
    }

    private fun initAnswerOptionsCheckboxes() {
        Log.d(TAG, "initAnswerOptionsCheckboxes: ")
        for (answerOption in question.getAnswers()) {
            val inflater = LayoutInflater.from(context)
            // Each option inflates the shared option layout, which contains both a checkbox and a
            // radio button; only the checkbox is made visible here.
            val itemView = inflater.inflate(com.syneto.piceaconnector.R.layout.custom_question_options, binding.answerOptionsLinearLayout, false)

            val optionCheckBox = itemView.findViewById<CheckBox>(com.syneto.piceaconnector.R.id.question_options_checkbox)
            optionCheckBox.visibility = View.VISIBLE
            optionCheckBox.text = answerOption.value
            // The checked state is set before the listener is attached, so restoring a saved
            // selection does not call setAnswer.
            optionCheckBox.isChecked = answerOption.selected
            optionCheckBox.setOnCheckedChangeListener { _, isChecked ->
                setAnswer(answerOption.id, isChecked)
            }

            // The info icon appears when there is a description or an image key, and tapping it
            // opens a popup titled with the option text.
            if (answerOption.image_desc.isNotEmpty() || answerOption.image_bit.isNotEmpty())
            {
                Log.d(TAG, "initAnswerOptionsCheckboxes: Show question dialog info")
                val imageView = itemView.findViewById<ImageView>(com.syneto.piceaconnector.R.id.question_option_icon)
                imageView.visibility = View.VISIBLE
                val bitMap =  (imageMap.get(answerOption.image_bit))
                // The drawable is built once while the list is populated, not at click time; with
                // no cached bitmap, the popup gets the raw image_bit string through showImage.
                val drawable =  bitMap?.let{ BitmapDrawable(requireContext().resources,it) }
                imageView.setOnClickListener {
                    CustomQuestionPopup(requireContext()).apply {
                        setTitle(answerOption.value)
                        setInfoText(answerOption.image_desc)
                        if(drawable !=null)
                            setPopupImage(drawable)
                        else
                            showImage(answerOption.image_bit)
                    }.show()
                }
            }
            binding.answerOptionsLinearLayout.addView(itemView)
        }
    }

    private fun initAnswerOptionsRadioButtons() {
        Log.d(TAG, "initAnswerOptionsRadioButtons: ")
        if (question.getAnswers().isEmpty())
            return;


        // These radio buttons are not in a RadioGroup, so this list, shared by every touch
        // closure, keeps only one of them checked.
        val buttonList = ArrayList<RadioButton>()

        if(question.getAnswers().size < 1)
        {
            return; // no need to show radio buttons
        }

        for (answerOption in question.getAnswers()) {
            val inflater = LayoutInflater.from(context)
            val itemView = inflater.inflate(com.syneto.piceaconnector.R.layout.custom_question_options, binding.answerOptionsLinearLayout, false)
            val optionRadioButton = itemView.findViewById<RadioButton>(com.syneto.piceaconnector.R.id.question_options_radio)
            optionRadioButton.visibility = View.VISIBLE
            optionRadioButton.text = answerOption.value

            // Every touch event checks this button, unchecks the others, reports true for this
            // option, and consumes the event so the default toggle never runs.
            optionRadioButton.setOnTouchListener{ _,_ ->

                buttonList.forEach { button ->
                    button.isChecked = (button == optionRadioButton)
                }
                setAnswer(answerOption.id, optionRadioButton.isChecked)
                true
            }
            // Set after the touch listener is attached; programmatic changes do not fire touch
            // events, so no answer is recorded here.
            optionRadioButton.isChecked = answerOption.selected

            buttonList.add(optionRadioButton)

            if (answerOption.image_desc.isNotEmpty() || answerOption.image_bit.isNotEmpty())
            {
                Log.d(TAG, "initAnswerOptionsRadioButtons: show custom question dialog")
                val imageView = itemView.findViewById<ImageView>(com.syneto.piceaconnector.R.id.question_option_icon)
                imageView.visibility = View.VISIBLE
                val bitMap =  (imageMap.get(answerOption.image_bit))
                val drawable =  bitMap?.let{ BitmapDrawable(requireContext().resources,it) }
                imageView.setOnClickListener {
                    CustomQuestionPopup(requireContext()).apply {
                        setTitle(answerOption.value)
                        setInfoText(answerOption.image_desc)
                        if(drawable !=null)
                            setPopupImage(drawable)
                        else
                            showImage(answerOption.image_bit)
                    }.show()
                }
            }
            binding.answerOptionsLinearLayout.addView(itemView)

        }
    }

    private fun setAnswer(id: String, selectedValue: Boolean) {
        // The proceed button is re-evaluated after every toggle, so unchecking the last box
        // disables it again.
        question.setAnswer(id, selectedValue)
        setProceedButtonEnabled(question.resolved())
    }

    private fun displayConditionalCompletionView() {
        Log.d(TAG, "displayConditionalCompletionView()", "Displaying reporting status.")
        (activity as WorkflowBaseActivity<*>).displayReportingStatusView(true, true)
    }

    abstract fun proceedToAnalyze()

    private fun displayCompletionView() {
        Log.d(TAG, "displayCompletionView()", "Displaying completion view.")
        // The completion screen opens only when the reporter is finalized or the status is DONE;
        // otherwise the reporting status screen opens with is_completion set to false.
        if (viewModel.reporter?.finalized == true || viewModel.reportingStatus == BaseReportingStatusFragment.ReportingStatus.DONE) {
            openCompletionView()
        } else {
            Log.d(TAG, "displayCompletionView()", "Displaying reporting status.")
            val bundle = Bundle()
            bundle.putBoolean("is_completion", false)
            navigateToFragment(com.syneto.piceaconnector.R.id.action_to_reportingStatusFragment, bundle)
        }
    }

    private fun openCompletionView() {
        navigateToFragment(com.syneto.piceaconnector.R.id.action_to_completionfragment)
    }
}
