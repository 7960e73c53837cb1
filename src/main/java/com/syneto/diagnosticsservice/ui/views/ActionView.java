/*
 * Composite view that inflates a layout into itself and shows up to three text sections:
 * instructions, additional instructions and an action. Each section has a container layout whose
 * visibility can be switched and a text view that holds the message. The setters and getters only
 * forward to those child views. Every constructor calls init, so the child references are set
 * before any setter or getter can run.
 */
package com.syneto.diagnosticsservice.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syneto.diagnosticsservice.R;

/**
 * Helper class for to allow easy incorporating of action views that allow easier usage of action messages to user in
 * Test Case activites. Via this view the action where-to, action-what and additional instructions can be set to provide
 * to user.
 */
public class ActionView extends LinearLayout
{
	private static final String CLASS_NAME = "ActionView";

	private LinearLayout mInstructionsLinearLayout;
	private LinearLayout mAdditionalInstructionsLinearLayout;
	private LinearLayout mActionLinearLayout;
	private TextView mInstructionsTextView;
	private TextView mAdditionalInstructionsTextView;
	private TextView mActionTextView;

	public ActionView(Context context)
	{
		super(context);
		init(context);
	}

	public ActionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ActionView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * True only when the view is attached to a parent and its own visibility is VISIBLE; ancestors
	 * are not checked, so a visible view inside a hidden parent still returns true.
	 */
	public boolean isVisible()
	{
		return getParent() != null && getVisibility() == VISIBLE;
	}

	public String getInstructionsText() {
		return mInstructionsTextView.getText().toString();
	}

	public String getActionText() {
		return mActionTextView.getText().toString();
	}

	public void setInstructionsText(String instructions) {
		mInstructionsTextView.setText(instructions);
	}

	public void setAdditionalInstructionsText(String additionalInstructions) {
		mAdditionalInstructionsTextView.setText(additionalInstructions);
	}

	public void setActionText(String action) {
		mActionTextView.setText(action);
	}

	public void setInstructionsLayoutVisibility(int visibility)
	{
		mInstructionsLinearLayout.setVisibility(visibility);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE and applies it to the whole
	 * additional instructions container rather than only its text view.
	 */
	public void setAdditionalInstructionsLinearLayout(int visibility)
	{
		mAdditionalInstructionsLinearLayout.setVisibility(visibility);
	}

	public void setActionLayoutVisibility(int visibility)
	{
		mActionLinearLayout.setVisibility(visibility);
	}

	/**
	 * Inflating with this view as the root attaches the layout's children directly to this
	 * LinearLayout, which the findViewById lookups below depend on.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.action_view_layout, this);

		mInstructionsLinearLayout = findViewById(R.id.instructions_linear_layout);
		mAdditionalInstructionsLinearLayout = findViewById(R.id.additional_instructions_linear_layout);
		mActionLinearLayout = findViewById(R.id.action_linear_layout);

		mInstructionsTextView = findViewById(R.id.instructions_text_view);
		mAdditionalInstructionsTextView = findViewById(R.id.additional_instructions_text_view);
		mActionTextView = findViewById(R.id.action_text_view);
	}
}
