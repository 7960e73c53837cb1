/*
 * Binds the double action dialog layout: cancel and ok buttons, an image, title and info texts,
 * and three further PBKViews under a PBKConstraintLayout root. Inflate creates the tree from the
 * layout resource and sends it to bind. Bind checks eight child ids in turn and constructs the
 * instance only when all of them are found. Any failed lookup ends binding with an exception that
 * carries the resource name of that id.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

/**
 * This class implements the {@link ViewBinding} interface to bind the
 * double button dialog view.
 */
public final class DoubleActionDialogBinding implements ViewBinding {
    /**
     * The dialog's root view, returned by getRoot. It comes from casting the view passed to bind,
     * so the layout's top element must be a PBKConstraintLayout.
     */
    @NonNull
    private final PBKConstraintLayout rootView;

    /**
     * The {@link PBKButton} for performing a cancel action.
     */
    @NonNull
    public final PBKButton doubleActionCancel;

    /**
     * The {@link ImageView} of the dialog.
     */
    @NonNull
    public final ImageView doubleActionImage;

    /**
     * The {@link PBKTextView} containing the info text of the dialog.
     */
    @NonNull
    public final PBKTextView doubleActionInfo;

    /**
     * The {@link PBKButton} to perform an ok / proceed action.
     */
    @NonNull
    public final PBKButton doubleActionOk;

    /**
     * The {@link PBKTextView} containing the title text of the dialog.
     */
    @NonNull
    public final PBKTextView doubleActionTitle;

    /**
     * The top left {@link PBKView} of the dialog.
     */
    @NonNull
    public final PBKView doubleActionViewTopLeft;

    /**
     * The top right {@link PBKView} of the dialog.
     */
    @NonNull
    public final PBKView doubleActionViewTopRight;

    /**
     * A further {@link PBKView} of the dialog.
     */
    @NonNull
    public final PBKView view;

    /**
     * Private, so every instance has passed all eight lookups in bind. It stores the references in
     * final public fields without further checks.
     */
    private DoubleActionDialogBinding(@NonNull PBKConstraintLayout rootView,
            @NonNull PBKButton doubleActionCancel, @NonNull ImageView doubleActionImage,
            @NonNull PBKTextView doubleActionInfo, @NonNull PBKButton doubleActionOk,
            @NonNull PBKTextView doubleActionTitle, @NonNull PBKView doubleActionViewTopLeft,
            @NonNull PBKView doubleActionViewTopRight, @NonNull PBKView view) {
        this.rootView = rootView;
        this.doubleActionCancel = doubleActionCancel;
        this.doubleActionImage = doubleActionImage;
        this.doubleActionInfo = doubleActionInfo;
        this.doubleActionOk = doubleActionOk;
        this.doubleActionTitle = doubleActionTitle;
        this.doubleActionViewTopLeft = doubleActionViewTopLeft;
        this.doubleActionViewTopRight = doubleActionViewTopRight;
        this.view = view;
    }

    /**
     * Returns the view originally given to bind, typed as PBKConstraintLayout.
     */
    @Override
    @NonNull
    public PBKConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as calling the three-argument form with a null parent and attachToParent false. The
     * dialog root is returned unattached.
     */
    @NonNull
    public static DoubleActionDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DoubleActionDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving the parent lets LayoutInflater derive layout params for the root from that
        // container, while attachToRoot false defers any attaching to the caller's flag.
        View root = inflater.inflate(R.layout.double_action_dialog, parent, false);
        // If the flag is set, the root is appended to parent. A null parent with a true flag fails
        // on this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Can bind any view inflated from this layout, since it searches the descendants of rootView
     * by id on each call.
     */
    @NonNull
    public static DoubleActionDialogBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // Breaking out of this labeled block bypasses the return and lands on the reporting code,
        // with id still holding the id that was not found.
        missingId:
        {
            // The cancel button is resolved first, so its id is the one reported if it and later
            // children are all absent. For example, if both the cancel button and the view child
            // were missing, only double_action_cancel would appear.
            id = R.id.double_action_cancel;
            PBKButton doubleActionCancel = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionCancel == null) {
                break missingId;
            }

            // This child is a plain ImageView rather than a PBK component, so the found view only
            // needs to be an ImageView.
            id = R.id.double_action_image;
            ImageView doubleActionImage = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionImage == null) {
                break missingId;
            }

            id = R.id.double_action_info;
            PBKTextView doubleActionInfo = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionInfo == null) {
                break missingId;
            }

            id = R.id.double_action_ok;
            PBKButton doubleActionOk = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionOk == null) {
                break missingId;
            }

            id = R.id.double_action_title;
            PBKTextView doubleActionTitle = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionTitle == null) {
                break missingId;
            }

            id = R.id.double_action_view_top_left;
            PBKView doubleActionViewTopLeft = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionViewTopLeft == null) {
                break missingId;
            }

            id = R.id.double_action_view_top_right;
            PBKView doubleActionViewTopRight = ViewBindings.findChildViewById(rootView, id);
            if (doubleActionViewTopRight == null) {
                break missingId;
            }

            // The last lookup uses the generic R.id.view id. Its result fills the field named
            // view.
            id = R.id.view;
            PBKView view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // Reached only after all eight lookups returned non-null views.
            return new DoubleActionDialogBinding((PBKConstraintLayout) rootView, doubleActionCancel,
                    doubleActionImage, doubleActionInfo, doubleActionOk, doubleActionTitle,
                    doubleActionViewTopLeft, doubleActionViewTopRight, view);
        }
        // Resolves the failed id's resource name, so the message ends in an entry such as
        // id/double_action_ok instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        // An exception is thrown rather than returning a partial binding, so a layout lacking any
        // required child fails at bind time and not later when a field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
