/*
 * Gives typed access to the views of the device info input modal layout, so callers read them from
 * final fields instead of searching by id. An instance comes from one of the two inflate methods
 * or from bind on a view that already exists. Inflate builds the view tree from the layout
 * resource and hands it to bind. Bind finds each required descendant by id and calls the private
 * constructor only when every lookup succeeds; otherwise it throws, naming the id it could not
 * find.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKEditText;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

/**
 * This class implements the {@link ViewBinding} interface to bind the
 * device info input modal view.
 */
public final class DeviceInfoInputModalViewLayoutBinding implements ViewBinding {
    /**
     * Top of the bound tree, returned by getRoot. Bind casts the given view to this type, so the
     * layout's root element must be a PBKConstraintLayout or bind fails with a ClassCastException.
     */
    @NonNull
    private final PBKConstraintLayout rootView;

    /**
     * The edit text for entering the device info.
     */
    @NonNull
    public final PBKEditText deviceInfoInputEditText;

    /**
     * The {@link PBKTextView} containing the title of the edit text field.
     */
    @NonNull
    public final PBKTextView deviceInfoInputEditTextTitle;

    /**
     * The {@link PBKTextView} containing the input instructions.
     */
    @NonNull
    public final PBKTextView deviceInfoInputInstructionsTextView;

    /**
     * The proceed {@link PBKButton}.
     */
    @NonNull
    public final PBKButton deviceInfoInputProceedButton;

    /**
     * The quit {@link PBKButton} quitting the device info input modal.
     */
    @NonNull
    public final PBKButton deviceInfoInputQuitButton;

    /**
     * The {@link PBKTextView} containing the title of the device info input modal view.
     */
    @NonNull
    public final PBKTextView deviceInfoInputTitleTextView;

    /**
     * The left {@link Guideline} of the device info input modal view.
     */
    @NonNull
    public final Guideline guidelineLeft;

    /**
     * The right {@link Guideline} of the device info input modal view.
     */
    @NonNull
    public final Guideline guidelineRight;

    /**
     * Private so that an instance can only come from bind, after all eight child lookups have
     * returned non-null views. The references are stored as given, without further checks.
     */
    private DeviceInfoInputModalViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
            @NonNull PBKEditText deviceInfoInputEditText,
            @NonNull PBKTextView deviceInfoInputEditTextTitle,
            @NonNull PBKTextView deviceInfoInputInstructionsTextView,
            @NonNull PBKButton deviceInfoInputProceedButton,
            @NonNull PBKButton deviceInfoInputQuitButton,
            @NonNull PBKTextView deviceInfoInputTitleTextView, @NonNull Guideline guidelineLeft,
            @NonNull Guideline guidelineRight) {
        this.rootView = rootView;
        this.deviceInfoInputEditText = deviceInfoInputEditText;
        this.deviceInfoInputEditTextTitle = deviceInfoInputEditTextTitle;
        this.deviceInfoInputInstructionsTextView = deviceInfoInputInstructionsTextView;
        this.deviceInfoInputProceedButton = deviceInfoInputProceedButton;
        this.deviceInfoInputQuitButton = deviceInfoInputQuitButton;
        this.deviceInfoInputTitleTextView = deviceInfoInputTitleTextView;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
    }

    /**
     * Returns the exact view passed to bind, typed as its concrete layout class so callers need no
     * cast to use layout-specific methods.
     */
    @Override
    @NonNull
    public PBKConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false). With no parent the root gets no layout params from
     * one, and it stays detached until the caller adds it somewhere.
     */
    @NonNull
    public static DeviceInfoInputModalViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
     * root.
     */
    @NonNull
    public static DeviceInfoInputModalViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToRoot is false lets LayoutInflater build the root's layout
        // params from parent's type, and leaves the decision to attach to the step below.
        View root = inflater.inflate(R.layout.device_info_input_modal_view_layout, parent, false);
        // Attaching here appends the root as the parent's last child. When the flag is false the
        // caller keeps the detached root and must place it itself.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view inflated from this layout, not only one built by inflate. Only descendants
     * of rootView are searched, so a required id on rootView itself would not be found.
     */
    @NonNull
    public static DeviceInfoInputModalViewLayoutBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // A break inside this labeled block skips the return and falls through to the error code
        // below. At that point id still holds the value of the lookup that failed.
        missingId:
        {
            // The order of the lookups decides which id is reported. For example, if both the edit
            // text and the quit button were absent, the message would name only the edit text's
            // id, because its lookup runs first.
            id = R.id.device_info_input_edit_text;
            PBKEditText deviceInfoInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoInputEditText == null) {
                break missingId;
            }

            id = R.id.device_info_input_edit_text_title;
            PBKTextView deviceInfoInputEditTextTitle = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoInputEditTextTitle == null) {
                break missingId;
            }

            id = R.id.device_info_input_instructions_text_view;
            PBKTextView deviceInfoInputInstructionsTextView = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoInputInstructionsTextView == null) {
                break missingId;
            }

            id = R.id.device_info_input_proceed_button;
            PBKButton deviceInfoInputProceedButton = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoInputProceedButton == null) {
                break missingId;
            }

            id = R.id.device_info_input_quit_button;
            PBKButton deviceInfoInputQuitButton = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoInputQuitButton == null) {
                break missingId;
            }

            id = R.id.device_info_input_title_text_view;
            PBKTextView deviceInfoInputTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoInputTitleTextView == null) {
                break missingId;
            }

            id = R.id.guideline_left;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }

            id = R.id.guideline_right;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }

            // Reached only when all eight lookups found their views.
            return new DeviceInfoInputModalViewLayoutBinding((PBKConstraintLayout) rootView,
                    deviceInfoInputEditText, deviceInfoInputEditTextTitle,
                    deviceInfoInputInstructionsTextView, deviceInfoInputProceedButton,
                    deviceInfoInputQuitButton, deviceInfoInputTitleTextView, guidelineLeft,
                    guidelineRight);
        }
        // getResourceName turns the numeric id into its full package, type and entry name, so the
        // message ends in something like id/guideline_right instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing child stops binding at once with an exception. Without it, the caller would
        // get an instance whose non-null fields hold null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
