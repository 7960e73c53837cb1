/*
 * Wraps the camera_video_test_layout resource so callers reach each of its views through a typed
 * final field instead of repeated lookups. The layout is a CoordinatorLayout holding a camera
 * preview texture, record, play and help buttons, a timer, a video player and a result panel. Both
 * inflate overloads end in bind. bind runs every required lookup in a fixed order and either
 * builds the binding or throws, naming the first view it could not find. The root is held
 * privately and returned by getRoot, which is what a caller hands to setContentView or adds to a
 * container.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;
import com.syneto.diagnosticsservice.ui.views.AutoFitTextureView;

/**
 * Binding classes for the diagnostic camera video test layout. A useful way to collect and access
 * views that you'll need later.
 */
public final class CameraVideoTestLayoutBinding implements ViewBinding {
    /**
     * This is the same object as cameraVideoTestBaseLayout. It is private so that getRoot is the
     * single route callers use to attach the hierarchy.
     */
    @NonNull private final CoordinatorLayout rootView;

    @NonNull public final ActionView actionViewLayout;

    @NonNull public final FloatingActionButton cameraVideoHelpButton;

    @NonNull public final ImageView cameraVideoIconImageView;

    @NonNull public final TextView cameraVideoInstructionBubble;

    @NonNull public final FloatingActionButton cameraVideoPlayButton;

    /**
     * Typed as AutoFitTextureView rather than a plain TextureView, so code that shows the camera
     * stream here can call that class's own methods without a cast.
     */
    @NonNull public final AutoFitTextureView cameraVideoPreview;

    @NonNull public final FrameLayout cameraVideoPreviewOverlay;

    @NonNull public final FloatingActionButton cameraVideoRecordButton;

    @NonNull public final LinearLayout cameraVideoRecordTimeLayout;

    @NonNull public final ImageView cameraVideoResultImageView;

    @NonNull public final ConstraintLayout cameraVideoResultView;

    /**
     * This view is not looked up by id. bind casts the root itself into this field, so this field
     * and getRoot return the same CoordinatorLayout.
     */
    @NonNull public final CoordinatorLayout cameraVideoTestBaseLayout;

    @NonNull public final TextView cameraVideoTimeView;

    @NonNull public final VideoView cameraVideoView;

    /**
     * The constructor is private, so the only way to get an instance is through bind, which has
     * already checked that every argument was found.
     */
    private CameraVideoTestLayoutBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull ActionView actionViewLayout,
        @NonNull FloatingActionButton cameraVideoHelpButton,
        @NonNull ImageView cameraVideoIconImageView,
        @NonNull TextView cameraVideoInstructionBubble,
        @NonNull FloatingActionButton cameraVideoPlayButton,
        @NonNull AutoFitTextureView cameraVideoPreview,
        @NonNull FrameLayout cameraVideoPreviewOverlay,
        @NonNull FloatingActionButton cameraVideoRecordButton,
        @NonNull LinearLayout cameraVideoRecordTimeLayout,
        @NonNull ImageView cameraVideoResultImageView,
        @NonNull ConstraintLayout cameraVideoResultView,
        @NonNull CoordinatorLayout cameraVideoTestBaseLayout,
        @NonNull TextView cameraVideoTimeView,
        @NonNull VideoView cameraVideoView) {
        this.rootView = rootView;
        this.actionViewLayout = actionViewLayout;
        this.cameraVideoHelpButton = cameraVideoHelpButton;
        this.cameraVideoIconImageView = cameraVideoIconImageView;
        this.cameraVideoInstructionBubble = cameraVideoInstructionBubble;
        this.cameraVideoPlayButton = cameraVideoPlayButton;
        this.cameraVideoPreview = cameraVideoPreview;
        this.cameraVideoPreviewOverlay = cameraVideoPreviewOverlay;
        this.cameraVideoRecordButton = cameraVideoRecordButton;
        this.cameraVideoRecordTimeLayout = cameraVideoRecordTimeLayout;
        this.cameraVideoResultImageView = cameraVideoResultImageView;
        this.cameraVideoResultView = cameraVideoResultView;
        this.cameraVideoTestBaseLayout = cameraVideoTestBaseLayout;
        this.cameraVideoTimeView = cameraVideoTimeView;
        this.cameraVideoView = cameraVideoView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container until the caller
     * adds it somewhere.
     */
    @NonNull
    public static CameraVideoTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and adds the root by hand afterwards, so the
     * returned root is the layout's own CoordinatorLayout and never the parent that an attaching
     * inflate would return. Passing parent still lets the inflater build layout params from it.
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException.
     */
    @NonNull
    public static CameraVideoTestLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.camera_video_test_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose hierarchy matches the layout, for example one a fragment has already
     * inflated. rootView must be a CoordinatorLayout, or the casts below throw a
     * ClassCastException.
     */
    @NonNull
    public static CameraVideoTestLayoutBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was missing.
        int id;
        // Labeled block used as a forward jump: any failed lookup breaks out to the error path
        // after the block and skips the return. Because lookups run in this order, only the first
        // missing view is reported even when several are absent.
        missingId: {
            id = R.id.action_view_layout;
            // findChildViewById searches the root's descendants, not the root itself, and returns
            // null instead of throwing when nothing matches.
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
            AutoFitTextureView cameraVideoPreview = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoPreview == null) {
                break missingId;
            }

            id = R.id.camera_video_preview_overlay;
            FrameLayout cameraVideoPreviewOverlay = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoPreviewOverlay == null) {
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

            id = R.id.camera_video_result_view;
            ConstraintLayout cameraVideoResultView = ViewBindings.findChildViewById(rootView, id);
            if (cameraVideoResultView == null) {
                break missingId;
            }

            // The base layout is the root, so it needs no lookup and cannot fail. id still holds
            // the previous id here, which is harmless because id is reassigned before the next
            // break.
            CoordinatorLayout cameraVideoTestBaseLayout = (CoordinatorLayout) rootView;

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

            // Reached only when all thirteen lookups have succeeded, so every NonNull field gets a
            // real view.
            return new CameraVideoTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
                cameraVideoHelpButton, cameraVideoIconImageView, cameraVideoInstructionBubble,
                cameraVideoPlayButton, cameraVideoPreview, cameraVideoPreviewOverlay,
                cameraVideoRecordButton, cameraVideoRecordTimeLayout, cameraVideoResultImageView,
                cameraVideoResultView, cameraVideoTestBaseLayout, cameraVideoTimeView,
                cameraVideoView);
        }
        // Turns the int id into its full resource name. For example, a missing play button gives
        // "Missing required view with ID: <package>:id/camera_video_play_button", which points
        // straight at the layout entry to restore.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning a partly filled binding, because every field is declared
        // NonNull and callers use them without checks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
