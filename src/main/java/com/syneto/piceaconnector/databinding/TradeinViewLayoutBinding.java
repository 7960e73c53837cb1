/*
 * Binds the trade-in screen layout: eleven required views under a constraint-layout root, namely
 * four text views, three linear layouts, one image view and three buttons, each exposed as a final
 * typed field. The inflate overloads create the view tree from the layout resource and pass its
 * root to bind. bind is the only caller of the private constructor and builds the binding only
 * after all eleven lookups succeed. Any missing ID stops the sequence with a NullPointerException
 * naming that ID, and a root of another type raises ClassCastException at the final cast.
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
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

/**
 * A view binding class for the {@code tradein_view_layout.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class TradeinViewLayoutBinding implements ViewBinding {
    
    /**
     * The root view that getRoot returns, typed as PBKConstraintLayout so callers need no cast.
     */
    @NonNull
    private final PBKConstraintLayout rootView;
    
    /**
     * The TextView for displaying the details of a trade-in error.
     */
    @NonNull
    public final PBKTextView tradeinErrorDetailsTextView;
    
    /**
     * The LinearLayout for error messages related to trade-in.
     */
    @NonNull
    public final PBKLinearLayout tradeinErrorLayout;
    
    /**
     * The TextView for displaying a trade-in error.
     */
    @NonNull
    public final PBKTextView tradeinErrorTextView;
    
    /**
     * The ImageView for the trade-in image.
     */
    @NonNull
    public final PBKImageView tradeinImageView;
    
    /**
     * The LinearLayout for displaying loading information during trade-in.
     */
    @NonNull
    public final PBKLinearLayout tradeinLoadingLayout;
    
    /**
     * The TextView for displaying trade-in-related messages.
     */
    @NonNull
    public final PBKTextView tradeinMessageTextView;
    
    /**
     * The LinearLayout for displaying trade-in offer details.
     */
    @NonNull
    public final PBKLinearLayout tradeinOfferLayout;
    
    /**
     * The button to proceed with the trade-in.
     */
    @NonNull
    public final PBKButton tradeinProceedButton;
    
    /**
     * The button to quit the trade-in.
     */
    @NonNull
    public final PBKButton tradeinQuitButton;
    
    /**
     * The button to retry the trade-in.
     */
    @NonNull
    public final PBKButton tradeinRetryButton;
    
    /**
     * The TextView for the trade-in title.
     */
    @NonNull
    public final PBKTextView tradeinTitleTextView;

    /**
     * Parameter order matches the lookup order in bind. Values are assigned without further checks
     * because bind only calls this after every lookup has returned non-null.
     */
    private TradeinViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
                                     @NonNull PBKTextView tradeinErrorDetailsTextView,
                                     @NonNull PBKLinearLayout tradeinErrorLayout,
                                     @NonNull PBKTextView tradeinErrorTextView,
                                     @NonNull PBKImageView tradeinImageView,
                                     @NonNull PBKLinearLayout tradeinLoadingLayout,
                                     @NonNull PBKTextView tradeinMessageTextView,
                                     @NonNull PBKLinearLayout tradeinOfferLayout,
                                     @NonNull PBKButton tradeinProceedButton,
                                     @NonNull PBKButton tradeinQuitButton,
                                     @NonNull PBKButton tradeinRetryButton,
                                     @NonNull PBKTextView tradeinTitleTextView) {
        this.rootView = rootView;
        this.tradeinErrorDetailsTextView = tradeinErrorDetailsTextView;
        this.tradeinErrorLayout = tradeinErrorLayout;
        this.tradeinErrorTextView = tradeinErrorTextView;
        this.tradeinImageView = tradeinImageView;
        this.tradeinLoadingLayout = tradeinLoadingLayout;
        this.tradeinMessageTextView = tradeinMessageTextView;
        this.tradeinOfferLayout = tradeinOfferLayout;
        this.tradeinProceedButton = tradeinProceedButton;
        this.tradeinQuitButton = tradeinQuitButton;
        this.tradeinRetryButton = tradeinRetryButton;
        this.tradeinTitleTextView = tradeinTitleTextView;
    }
    
    @NonNull
    @Override
    public PBKConstraintLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static TradeinViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so nothing is attached and the root gets no
        // layout parameters from a container until the caller adds it.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static TradeinViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // The third argument is fixed at false, so parent only helps the inflater build matching
        // layout parameters. The addView below performs the attachment when requested, which
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.tradein_view_layout, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment, so a missing child is reported even when the root has
        // already been added to parent.
        return bind(root);
    }
    
    @NonNull
    public static TradeinViewLayoutBinding bind(@NonNull View rootView) {
        // id lives outside the labelled block so the throw below can read whichever ID was
        // assigned last before a break.
        int id;
        missingId:
        {
            // Lookups follow the field order: error details, error layout, error text, image,
            // loading layout, message, offer layout, proceed, quit, retry, title. For example, if
            // both the loading layout and the retry button are absent, the fifth lookup breaks out
            // first and only tradein_loading_layout is reported.
            id = R.id.tradein_error_details_text_view;
            PBKTextView tradeinErrorDetailsTextView = ViewBindings.findChildViewById(rootView, id);
            if(tradeinErrorDetailsTextView == null) {
                break missingId;
            }
            
            id = R.id.tradein_error_layout;
            PBKLinearLayout tradeinErrorLayout = ViewBindings.findChildViewById(rootView, id);
            if(tradeinErrorLayout == null) {
                break missingId;
            }
            
            id = R.id.tradein_error_text_view;
            PBKTextView tradeinErrorTextView = ViewBindings.findChildViewById(rootView, id);
            if(tradeinErrorTextView == null) {
                break missingId;
            }
            
            id = R.id.tradein_image_view;
            PBKImageView tradeinImageView = ViewBindings.findChildViewById(rootView, id);
            if(tradeinImageView == null) {
                break missingId;
            }
            
            id = R.id.tradein_loading_layout;
            PBKLinearLayout tradeinLoadingLayout = ViewBindings.findChildViewById(rootView, id);
            if(tradeinLoadingLayout == null) {
                break missingId;
            }
            
            id = R.id.tradein_message_text_view;
            PBKTextView tradeinMessageTextView = ViewBindings.findChildViewById(rootView, id);
            if(tradeinMessageTextView == null) {
                break missingId;
            }
            
            id = R.id.tradein_offer_layout;
            PBKLinearLayout tradeinOfferLayout = ViewBindings.findChildViewById(rootView, id);
            if(tradeinOfferLayout == null) {
                break missingId;
            }
            
            id = R.id.tradein_proceed_button;
            PBKButton tradeinProceedButton = ViewBindings.findChildViewById(rootView, id);
            if(tradeinProceedButton == null) {
                break missingId;
            }
            
            id = R.id.tradein_quit_button;
            PBKButton tradeinQuitButton = ViewBindings.findChildViewById(rootView, id);
            if(tradeinQuitButton == null) {
                break missingId;
            }
            
            id = R.id.tradein_retry_button;
            PBKButton tradeinRetryButton = ViewBindings.findChildViewById(rootView, id);
            if(tradeinRetryButton == null) {
                break missingId;
            }
            
            id = R.id.tradein_title_text_view;
            PBKTextView tradeinTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if(tradeinTitleTextView == null) {
                break missingId;
            }
            
            // Reached only when all eleven lookups returned non-null. Arguments are passed by
            // position, so swapping two views of the same type here would still compile but would
            // store each view in the wrong field.
            return new TradeinViewLayoutBinding((PBKConstraintLayout) rootView,
                    tradeinErrorDetailsTextView, tradeinErrorLayout, tradeinErrorTextView,
                    tradeinImageView, tradeinLoadingLayout, tradeinMessageTextView,
                    tradeinOfferLayout, tradeinProceedButton, tradeinQuitButton, tradeinRetryButton,
                    tradeinTitleTextView);
        }
        // getResourceName yields the full resource name of the failing ID, for example
        // "<package>:id/tradein_loading_layout", which the message appends.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
