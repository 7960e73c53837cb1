/*
 * Gives typed access to the views of one analyze list item row. inflate expands
 * R.layout.analyze_list_view_item, then bind collects twelve child views by id and builds the
 * binding around the PBKConstraintLayout root. A binding exists only when all twelve of those
 * views were found, so each public field can be used without null checks. When inflating with a
 * parent and attachToParent false, adding the row to its container is left to the caller.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

public final class AnalyzeListViewItemBinding implements ViewBinding {
  /**
   * Root of the row; getRoot returns it with its PBKConstraintLayout type, so callers need no
   * cast.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKFrameLayout analyzeListViewItemContainer;

  @NonNull
  public final PBKImageView analyzeListViewItemCustomGraphic;

  @NonNull
  public final PBKFrameLayout analyzeListViewItemIcon;

  @NonNull
  public final PBKImageView analyzeListViewItemIconImageView;

  @NonNull
  public final PBKTextView analyzeListViewItemIconTextView;

  @NonNull
  public final PBKView analyzeListViewItemLine;

  @NonNull
  public final PBKButton analyzeListViewItemRecheckButton;

  @NonNull
  public final PBKImageView analyzeListViewItemRightIcon;

  @NonNull
  public final PBKView analyzeListViewItemSeparator;

  @NonNull
  public final PBKTextView analyzeListViewItemStatusText;

  @NonNull
  public final PBKTextView analyzeListViewItemSummary;

  @NonNull
  public final PBKTextView analyzeListViewItemTitle;

  /**
   * Only bind calls this, passing views it has already checked for null.
   */
  private AnalyzeListViewItemBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKFrameLayout analyzeListViewItemContainer,
      @NonNull PBKImageView analyzeListViewItemCustomGraphic,
      @NonNull PBKFrameLayout analyzeListViewItemIcon,
      @NonNull PBKImageView analyzeListViewItemIconImageView,
      @NonNull PBKTextView analyzeListViewItemIconTextView, @NonNull PBKView analyzeListViewItemLine,
      @NonNull PBKButton analyzeListViewItemRecheckButton,
      @NonNull PBKImageView analyzeListViewItemRightIcon,
      @NonNull PBKView analyzeListViewItemSeparator,
      @NonNull PBKTextView analyzeListViewItemStatusText,
      @NonNull PBKTextView analyzeListViewItemSummary,
      @NonNull PBKTextView analyzeListViewItemTitle) {
    this.rootView = rootView;
    this.analyzeListViewItemContainer = analyzeListViewItemContainer;
    this.analyzeListViewItemCustomGraphic = analyzeListViewItemCustomGraphic;
    this.analyzeListViewItemIcon = analyzeListViewItemIcon;
    this.analyzeListViewItemIconImageView = analyzeListViewItemIconImageView;
    this.analyzeListViewItemIconTextView = analyzeListViewItemIconTextView;
    this.analyzeListViewItemLine = analyzeListViewItemLine;
    this.analyzeListViewItemRecheckButton = analyzeListViewItemRecheckButton;
    this.analyzeListViewItemRightIcon = analyzeListViewItemRightIcon;
    this.analyzeListViewItemSeparator = analyzeListViewItemSeparator;
    this.analyzeListViewItemStatusText = analyzeListViewItemStatusText;
    this.analyzeListViewItemSummary = analyzeListViewItemSummary;
    this.analyzeListViewItemTitle = analyzeListViewItemTitle;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching; the row then has no layout params from a
   * container until one is set or the row is added.
   */
  @NonNull
  public static AnalyzeListViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalyzeListViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the row itself, which bind needs as its root, while
    // parent only supplies layout params. Attaching is done on the next lines instead.
    View root = inflater.inflate(R.layout.analyze_list_view_item, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalyzeListViewItemBinding bind(@NonNull View rootView) {
    // Always updated before a lookup, so after a break it names the view that was missing.
    int id;
    // Leaving this block by break skips the constructor and goes to the exception below. The
    // twelve lookups run in field order, and the first null one ends the scan.
    missingId: {
      id = R.id.analyze_list_view_item_container;
      // Searched for below rootView. A view with this id but of another class fails the implicit
      // cast with a ClassCastException rather than yielding null.
      PBKFrameLayout analyzeListViewItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemContainer == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_custom_graphic;
      PBKImageView analyzeListViewItemCustomGraphic = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemCustomGraphic == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_icon;
      PBKFrameLayout analyzeListViewItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemIcon == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_icon_image_view;
      PBKImageView analyzeListViewItemIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemIconImageView == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_icon_text_view;
      PBKTextView analyzeListViewItemIconTextView = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemIconTextView == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_line;
      PBKView analyzeListViewItemLine = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemLine == null) {
        break missingId;
      }

      // The recheck button is required like the rest; a layout without it makes bind throw rather
      // than leave the field null.
      id = R.id.analyze_list_view_item_recheck_button;
      PBKButton analyzeListViewItemRecheckButton = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemRecheckButton == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_right_icon;
      PBKImageView analyzeListViewItemRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemRightIcon == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_separator;
      PBKView analyzeListViewItemSeparator = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemSeparator == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_status_text;
      PBKTextView analyzeListViewItemStatusText = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemStatusText == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_summary;
      PBKTextView analyzeListViewItemSummary = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemSummary == null) {
        break missingId;
      }

      id = R.id.analyze_list_view_item_title;
      PBKTextView analyzeListViewItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListViewItemTitle == null) {
        break missingId;
      }

      // Runs only after all twelve checks passed; the cast to PBKConstraintLayout throws
      // ClassCastException if the layout's root is of another type.
      return new AnalyzeListViewItemBinding((PBKConstraintLayout) rootView,
          analyzeListViewItemContainer, analyzeListViewItemCustomGraphic, analyzeListViewItemIcon,
          analyzeListViewItemIconImageView, analyzeListViewItemIconTextView,
          analyzeListViewItemLine, analyzeListViewItemRecheckButton, analyzeListViewItemRightIcon,
          analyzeListViewItemSeparator, analyzeListViewItemStatusText, analyzeListViewItemSummary,
          analyzeListViewItemTitle);
    }
    // Looks up the entry name of the missing id and uses it as the NullPointerException message.
    // For example, if the title was the first view absent, the message ends with
    // <package>:id/analyze_list_view_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
