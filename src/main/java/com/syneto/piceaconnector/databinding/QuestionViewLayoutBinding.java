/*
 * Binds the question layout, giving typed, final access to its constraint-layout root and seven
 * children: text views, an image view, a RecyclerView, a linear layout and a proceed button.
 * inflate produces the view tree and forwards it to bind. bind resolves every child by ID and
 * calls the private constructor only when all are present. The first absent child aborts with a
 * NullPointerException whose message is that child's resource name. Nothing here fills the views;
 * callers use the fields after binding.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class QuestionViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  /**
   * Found by ID only; this class adds no children to it.
   */
  @NonNull
  public final PBKLinearLayout answerOptionsLinearLayout;

  @NonNull
  public final PBKTextView questionDetailText;

  @NonNull
  public final PBKImageView questionImageView;

  /**
   * A plain androidx RecyclerView. This class sets neither an adapter nor a layout manager on it,
   * and without both it shows no items.
   */
  @NonNull
  public final RecyclerView questionImageViewRecycler;

  @NonNull
  public final PBKButton questionProceedButton;

  @NonNull
  public final PBKTextView questionTextView;

  @NonNull
  public final PBKTextView questionTitleTextView;

  private QuestionViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKLinearLayout answerOptionsLinearLayout, @NonNull PBKTextView questionDetailText,
      @NonNull PBKImageView questionImageView, @NonNull RecyclerView questionImageViewRecycler,
      @NonNull PBKButton questionProceedButton, @NonNull PBKTextView questionTextView,
      @NonNull PBKTextView questionTitleTextView) {
    this.rootView = rootView;
    this.answerOptionsLinearLayout = answerOptionsLinearLayout;
    this.questionDetailText = questionDetailText;
    this.questionImageView = questionImageView;
    this.questionImageViewRecycler = questionImageViewRecycler;
    this.questionProceedButton = questionProceedButton;
    this.questionTextView = questionTextView;
    this.questionTitleTextView = questionTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A requested attach goes through parent.addView, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.question_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionViewLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource ID for the error message.
    int id;
    // Children are checked from answer options through title. Each null jumps out of the block
    // with id left on the failing lookup.
    missingId: {
      id = R.id.answer_options_linear_layout;
      PBKLinearLayout answerOptionsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (answerOptionsLinearLayout == null) {
        break missingId;
      }

      id = R.id.question_detail_text;
      PBKTextView questionDetailText = ViewBindings.findChildViewById(rootView, id);
      if (questionDetailText == null) {
        break missingId;
      }

      id = R.id.question_image_view;
      PBKImageView questionImageView = ViewBindings.findChildViewById(rootView, id);
      if (questionImageView == null) {
        break missingId;
      }

      id = R.id.question_image_view_recycler;
      // Example: if the image view resolves but the recycler does not, id holds
      // R.id.question_image_view_recycler at the break, and the message names that resource.
      RecyclerView questionImageViewRecycler = ViewBindings.findChildViewById(rootView, id);
      if (questionImageViewRecycler == null) {
        break missingId;
      }

      id = R.id.question_proceed_button;
      PBKButton questionProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (questionProceedButton == null) {
        break missingId;
      }

      id = R.id.question_text_view;
      PBKTextView questionTextView = ViewBindings.findChildViewById(rootView, id);
      if (questionTextView == null) {
        break missingId;
      }

      id = R.id.question_title_text_view;
      PBKTextView questionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (questionTitleTextView == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded; the cast requires the root to be a
      // PBKConstraintLayout.
      return new QuestionViewLayoutBinding((PBKConstraintLayout) rootView,
          answerOptionsLinearLayout, questionDetailText, questionImageView,
          questionImageViewRecycler, questionProceedButton, questionTextView,
          questionTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
