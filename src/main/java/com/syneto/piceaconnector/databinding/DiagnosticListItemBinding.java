/*
 * Binds a diagnostic list item layout: a count circle image, a count text, a test name text and a
 * PBKView, all under a ConstraintLayout root. An instance is obtained through inflate, which
 * builds the item from its layout resource, or through bind on an existing item view. Bind looks
 * up the four children in a fixed order. It constructs the instance only if none is null, and
 * otherwise throws with the first missing id's resource name.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

/**
 * This class implements the {@link ViewBinding} interface to bind the
 * diagnostic list item view.
 */
public final class DiagnosticListItemBinding implements ViewBinding {
    /**
     * Returned by getRoot. Bind casts the given view to ConstraintLayout, so the item's root
     * element must be that class or a subclass of it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The image view containing the item count circle.
     */
    @NonNull
    public final PBKImageView itemCountCircle;

    /**
     * The {@link PBKTextView} containing the item count text.
     */
    @NonNull
    public final PBKTextView itemCountText;

    /**
     * The {@link PBKTextView} containing the name of the test item.
     */
    @NonNull
    public final PBKTextView itemTestName;

    /**
     * The main item view.
     */
    @NonNull
    public final PBKView itemView;

    /**
     * Private, and called only from bind once all four lookups have produced views.
     */
    private DiagnosticListItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull PBKImageView itemCountCircle, @NonNull PBKTextView itemCountText,
            @NonNull PBKTextView itemTestName, @NonNull PBKView itemView) {
        this.rootView = rootView;
        this.itemCountCircle = itemCountCircle;
        this.itemCountText = itemCountText;
        this.itemTestName = itemTestName;
        this.itemView = itemView;
    }

    /**
     * Gives back the bound root with its ConstraintLayout type, so callers can use
     * constraint-specific methods without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching, returning a detached item.
     */
    @NonNull
    public static DiagnosticListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DiagnosticListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so the inflater can build matching layout params for the item
        // root. Attaching is decided separately below.
        View root = inflater.inflate(R.layout.diagnostic_list_item, parent, false);
        // A true flag adds the item to parent right away. In that case parent must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks only among rootView's descendants. Note that the itemView field is a child found under
     * R.id.item_view, not the root itself.
     */
    @NonNull
    public static DiagnosticListItemBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // Each break exits here with id pointing at the lookup that found nothing. The code after
        // the block then reports that id.
        missingId:
        {
            // Lookup order is circle, count text, name, then item view. If both the circle and the
            // name were absent, only item_count_circle would be reported.
            id = R.id.item_count_circle;
            PBKImageView itemCountCircle = ViewBindings.findChildViewById(rootView, id);
            if (itemCountCircle == null) {
                break missingId;
            }

            id = R.id.item_count_text;
            PBKTextView itemCountText = ViewBindings.findChildViewById(rootView, id);
            if (itemCountText == null) {
                break missingId;
            }

            id = R.id.item_test_name;
            PBKTextView itemTestName = ViewBindings.findChildViewById(rootView, id);
            if (itemTestName == null) {
                break missingId;
            }

            id = R.id.item_view;
            PBKView itemView = ViewBindings.findChildViewById(rootView, id);
            if (itemView == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded. The cast of the root is done only at
            // this point.
            return new DiagnosticListItemBinding((ConstraintLayout) rootView, itemCountCircle,
                    itemCountText, itemTestName, itemView);
        }
        // Maps the numeric id to its resource name so the error message shows the id's entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
