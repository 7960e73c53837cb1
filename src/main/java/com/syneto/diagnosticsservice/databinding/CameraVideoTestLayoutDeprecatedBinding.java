/*
 * Wraps the camera_video_test_layout_deprecated resource and exposes its views as typed final
 * fields. Those views are the buttons, timer, video player and result icon, plus a FrameLayout
 * used as the preview area and a LinearLayout result panel. Each inflate overload inflates without
 * attaching, optionally adds the root to the parent, and delegates to bind. bind resolves the
 * views one by one and either builds the immutable binding or throws, naming the first id it could
 * not find. getRoot returns the CoordinatorLayout root for the caller to display.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

/**
 * Binding classes for the diagnostic camera video test layout. A useful way to collect and access
 * views that you'll need later.
 */
public final class CameraVideoTestLayoutDeprecatedBinding implements ViewBinding {
    /**
     * This is the same object as cameraVideoTestBaseLayout. It is reachable only through getRoot.
     */
    @NonNull private final CoordinatorLayout rootView;

    @NonNull public final ActionView actionViewLayout;

    @NonNull public final FloatingActionButton cameraVideoHelpButton;

    @NonNull public final ImageView cameraVideoIconImageView;

    @NonNull public final TextView cameraVideoInstructionBubble;

    @NonNull public final FloatingActionButton cameraVideoPlayButton;

    /**
     * A plain FrameLayout, so any camera surface shown here has to be added as a child at run time
     * rather than being part of this layout.
     */
    @NonNull public final FrameLayout cameraVideoPreview;

    @NonNull public final FloatingActionButton cameraVideoRecordButton;

    @NonNull public final LinearLayout cameraVideoRecordTimeLayout;

    @NonNull public final ImageView cameraVideoResultImageView;

    /**
     * Filled by casting the root in bind, not by an id lookup, so it can never be the cause of a
     * missing-view error.
     */
    @NonNull public final CoordinatorLayout cameraVideoTestBaseLayout;

    /**
     * The result panel, bound under the camera_video_test_result_view id as a LinearLayout. A
     * layout that uses a different id or container type here fails in bind.
     */
    @NonNull public final LinearLayout cameraVideoTestResultView;

    @NonNull public final TextView cameraVideoTimeView;

    @NonNull public final VideoView cameraVideoView;

    /**
     * The constructor is private, so instances come only from bind, after every view has been
     * found.
     */
    private CameraVideoTestLayoutDeprecatedBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull ActionView actionViewLayout,
        @NonNull FloatingActionButton cameraVideoHelpButton,
        @NonNull ImageView cameraVideoIconImageView,
        @NonNull TextView cameraVideoInstructionBubble,
        @NonNull FloatingActionButton cameraVideoPlayButton,
        @NonNull FrameLayout cameraVideoPreview,
        @NonNull FloatingActionButton cameraVideoRecordButton,
        @NonNull LinearLayout cameraVideoRecordTimeLayout,
        @NonNull ImageView cameraVideoResultImageView,
        @NonNull CoordinatorLayout cameraVideoTestBaseLayout,
        @NonNull LinearLayout cameraVideoTestResultView,
        @NonNull TextView cameraVideoTimeView,
        @NonNull VideoView cameraVideoView) {
        this.rootView = rootView;
        this.actionViewLayout = actionViewLayout;
        this.cameraVideoHelpButton = cameraVideoHelpButton;
        this.cameraVideoIconImageView = cameraVideoIconImageView;
        this.cameraVideoInstructionBubble = cameraVideoInstructionBubble;
        this.cameraVideoPlayButton = cameraVideoPlayButton;
        this.cameraVideoPreview = cameraVideoPreview;
        this.cameraVideoRecordButton = cameraVideoRecordButton;
        this.cameraVideoRecordTimeLayout = cameraVideoRecordTimeLayout;
        this.cameraVideoResultImageView = cameraVideoResultImageView;
        this.cameraVideoTestBaseLayout = cameraVideoTestBaseLayout;
        this.cameraVideoTestResultView = cameraVideoTestResultView;
        this.cameraVideoTimeView = cameraVideoTimeView;
        this.cameraVideoView = cameraVideoView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent. The root's layout params are not set from a container, so the
     * caller supplies them when adding the view.
     */
    @NonNull
    public static CameraVideoTestLayoutDeprecatedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the inflater returns the layout's own root, then adds
     * that root by hand when requested. When attachToParent is true, parent must not be null, or
     * addView throws a NullPointerException.
     */
    @NonNull
    public static CameraVideoTestLayoutDeprecatedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.camera_video_test_layout_deprecated, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the layout's CoordinatorLayout; any other view type makes the casts below
     * throw a ClassCastException.
     */
    @NonNull
    public static CameraVideoTestLayoutDeprecatedBinding bind(@NonNull View rootView) {
        // Records the id being resolved, so the error path knows which lookup broke out of the
        // block.
        int id;
        // Breaking out of this labeled block skips the return and falls through to the error path.
        // The first absent view in this lookup order is the one reported.
        missingId: {
            id = R.id.action_view_layout;
            // Searches the root's descendants and yields null when no view carries the id.
            ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionViewLayout == null) {
                break missingId;
            }

            id = R.id.camera_video_help_button;
            FloatingActionButton cameraVideoHelpButton = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoHelpButton == null) {
                break missingId;
            }

            id = R.id.camera_video_icon_image_view;
            ImageView cameraVideoIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoIconImageView == null) {
                break missingId;
            }

            id = R.id.camera_video_instruction_bubble;
            TextView cameraVideoInstructionBubble = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoInstructionBubble == null) {
                break missingId;
            }

            id = R.id.camera_video_play_button;
            FloatingActionButton cameraVideoPlayButton = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoPlayButton == null) {
                break missingId;
            }

            id = R.id.camera_video_preview;
            FrameLayout cameraVideoPreview = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoPreview == null) {
                break missingId;
            }

            id = R.id.camera_video_record_button;
            FloatingActionButton cameraVideoRecordButton = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoRecordButton == null) {
                break missingId;
            }

            id = R.id.camera_video_record_time_layout;
            LinearLayout cameraVideoRecordTimeLayout = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoRecordTimeLayout == null) {
                break missingId;
            }

            id = R.id.camera_video_result_image_view;
            ImageView cameraVideoResultImageView = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoResultImageView == null) {
                break missingId;
            }

            // The root serves as the base layout, so no lookup or null check is needed, and id
            // keeps its previous value until the next assignment.
            CoordinatorLayout cameraVideoTestBaseLayout = (CoordinatorLayout) rootView;

            id = R.id.camera_video_test_result_view;
            LinearLayout cameraVideoTestResultView = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoTestResultView == null) {
                break missingId;
            }

            id = R.id.camera_video_time_view;
            TextView cameraVideoTimeView = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoTimeView == null) {
                break missingId;
            }

            id = R.id.camera_video_view;
            VideoView cameraVideoView = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoView == null) {
                break missingId;
            }

            // Runs only after all twelve lookups have returned a view, so the binding never holds
            // a null field.
            return new CameraVideoTestLayoutDeprecatedBinding((CoordinatorLayout) rootView,
                actionViewLayout, cameraVideoHelpButton, cameraVideoIconImageView,
                cameraVideoInstructionBubble, cameraVideoPlayButton, cameraVideoPreview,
                cameraVideoRecordButton, cameraVideoRecordTimeLayout, cameraVideoResultImageView,
                cameraVideoTestBaseLayout, cameraVideoTestResultView, cameraVideoTimeView,
                cameraVideoView);
        }
        // Resolves the numeric id to its "package:id/name" form, so the message names the missing
        // layout entry, for example camera_video_time_view when the timer text is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // Fails fast with a NullPointerException rather than returning a binding with gaps, since
        // every field is marked NonNull.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
