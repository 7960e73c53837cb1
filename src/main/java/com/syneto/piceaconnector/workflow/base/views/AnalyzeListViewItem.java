/*
 * Row view for a list of diagnostic tests. It inflates its layout into itself and shows a title,
 * an optional summary, a status icon or numbered placeholder, a status text, an optional custom
 * graphic, and a right-hand icon that can act as a retry button. setItemNumber shows a numbered
 * pending step. setStatus replaces it with a result icon and hides the number text. For battery
 * stress tests, processInstanceData adds a performance percentage and a graph. Whether the
 * summary, graphic and connecting line are visible follows the data set on the row.
 */
package com.syneto.piceaconnector.workflow.base.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.tests.BatteryStressTest;
import com.syneto.diagnosticsservice.tests.common.BaseTest;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.enums.PBKColor;
import com.syneto.piceaconnector.R;

public class AnalyzeListViewItem extends ConstraintLayout {
    private TextView mTitleTextView;
    private TextView mSummaryTextView;
    private FrameLayout mCustomView;
    private ImageView mCustomGraphic;
    private PBKImageView mIconImageView;
    private PBKTextView mIconTextView;
    private View mLineView;
    private View mSeparatorLineView;
    /**
     * Chooses the icon drawn by updateIcon. It starts as DEFAULT, which draws the same success
     * icon as PASSED.
     */
    private Status mStatus;
    private ImageView mRightIconView;
    /**
     * Kept so updateSummaryView can both set the text and hide the view when it is empty.
     */
    private String mSummary;
    private TextView mStatusText;

    /**
     * Each constructor sets the status and an empty summary before init(), because init() ends
     * with updateSummaryView, which reads mSummary.
     */
    public AnalyzeListViewItem(Context context) {
        super(context);

        mStatus = Status.DEFAULT;
        mSummary = "";

        init();
    }

    public AnalyzeListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mStatus = Status.DEFAULT;
        mSummary = "";

        init();
    }

    public AnalyzeListViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mStatus = Status.DEFAULT;
        mSummary = "";

        init();
    }

    /**
     * True only while attached to a parent with its own flag set to VISIBLE. The visibility of
     * ancestors is not checked.
     */
    public boolean isVisible() {
        return getParent() != null && getVisibility() == View.VISIBLE;
    }

    private void init() {
        // The inflated children are attached directly to this ConstraintLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.analyze_list_view_item, this);

        // Overrides any layout params from construction with LinearLayout params that fill the
        // parent.
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mTitleTextView = findViewById(R.id.analyze_list_view_item_title);
        mSummaryTextView = findViewById(R.id.analyze_list_view_item_summary);
        mCustomView = findViewById(R.id.analyze_list_view_item_container);
        mCustomGraphic = findViewById(R.id.analyze_list_view_item_custom_graphic);
        mIconImageView = findViewById(R.id.analyze_list_view_item_icon_image_view);
        mIconTextView = findViewById(R.id.analyze_list_view_item_icon_text_view);
        mLineView = findViewById(R.id.analyze_list_view_item_line);
        mSeparatorLineView = findViewById(R.id.analyze_list_view_item_separator);
        mStatusText = findViewById(R.id.analyze_list_view_item_status_text);
        mRightIconView = findViewById(R.id.analyze_list_view_item_right_icon);

        // The summary starts hidden because mSummary is still empty here.
        updateSummaryView();
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setSummary(String summary) {
        mSummary = summary;
        // TextUtils.isEmpty treats null like an empty string, so either one hides the summary
        // view.
        updateSummaryView();
    }

    public void setStatus(Status status) {
        mStatus = status;
        updateIcon();
    }

    public void setStatusText(String statusText) {
        // Aligns the text to the end edge on every update.
        mStatusText.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_END);
        mStatusText.setText(statusText);
    }

    public void setRightIconImage(Drawable iconImage) {
        // Tints the given drawable itself black. A null drawable just clears the icon.
        if (iconImage != null) {
            iconImage.setTint(Color.BLACK);
        }

        mRightIconView.setImageDrawable(iconImage);
    }

    void setCustomView(View customView) {
        if (customView != null) {
            // Adding appends, so repeated non-null calls stack views in the container. Only a null
            // call removes them all.
            mCustomView.addView(customView);
        } else {
            mCustomView.removeAllViews();
        }
    }

    void setCustomGraphic(Drawable graphic) {
        mCustomGraphic.setImageDrawable(graphic);
        // The graphic slot is visible only while a drawable is set.
        setCustomGraphicVisible(graphic != null);
    }

    /**
     * Shows the pending icon with the number. Active tints both views with the branded accent;
     * inactive tints both light gray. Visibility is left unchanged, so number text that setStatus
     * hid stays hidden.
     */
    public void setItemNumber(int number, boolean active) {
        Drawable image = ContextCompat.getDrawable(getContext(), R.drawable.ic_test_status_pending);

        if (active) {
            setActive();
        } else {
            final int inactiveColor = Color.parseColor("#cccccc");
            mIconTextView.setTextColor(inactiveColor);

            if (image != null) {
                image.setTint(inactiveColor);
            }
        }

        mIconTextView.setText(String.valueOf(number));
        mIconImageView.setImageDrawable(image);
    }

    public void setActive() {
        mIconTextView.setBrandedColor(PBKColor.ACCENT);
        mIconImageView.setBrandedColor(PBKColor.ACCENT);
    }

    public void processInstanceData(BaseTest model) {
        // Only battery stress tests add extra content. Any other test leaves the row unchanged.
        if (model instanceof BatteryStressTest) {
            BatteryStressTest batteryInstance = (BatteryStressTest) model;
            setStatusText(batteryInstance.getBatteryPerformancePercentage());
            // Goes through setCustomGraphic, so the graphic slot becomes visible when a drawable
            // is returned.
            setCustomGraphic(BatteryStressTest.getPerformanceGraphDrawable(getContext()));
        }
    }

    public void setupBatteryResultView() {

        // The line is set to GONE, so it takes no space, unlike the INVISIBLE state used by
        // setIsLastListItem.
        mSeparatorLineView.setVisibility(View.VISIBLE);

        mLineView.setVisibility(View.GONE);

    }

    public void setIsLastListItem(boolean isLast) {
        // For the last item the line becomes INVISIBLE, which hides it but keeps its space, so the
        // row height does not change.
        setLineVisible(!isLast);
    }

    private void updateSummaryView() {
        mSummaryTextView.setText(mSummary);
        setSummaryVisible(!TextUtils.isEmpty(mSummary));
    }

    private void updateIcon() {
        // DEFAULT and PASSED give the same success icon. FAILED and CANCELED share one drawable,
        // as do WARNING and SKIPPED; only the branded color tells each pair apart.
        switch (mStatus) {
            case DEFAULT:
                applyBrandedIcon(R.drawable.ic_test_status_success, PBKColor.SUCCESS);
                break;

            case PASSED:
                applyBrandedIcon(R.drawable.ic_test_status_success, PBKColor.SUCCESS);
                break;

            case FAILED:
                applyBrandedIcon(R.drawable.ic_test_status_fail_cancel, PBKColor.FAIL);
                break;

            case WARNING:
                applyBrandedIcon(R.drawable.ic_test_status_warning_skip, PBKColor.WARNING);
                break;

            case SKIPPED:
                applyBrandedIcon(R.drawable.ic_test_status_warning_skip, PBKColor.SKIP);
                break;

            case CANCELED:
                applyBrandedIcon(R.drawable.ic_test_status_fail_cancel, PBKColor.CANCEL);
                break;
        }

        // Any status switches the row from the number placeholder to the status image.
        setIconImageVisible(true);
        setIconTextVisible(false);
    }

    private void applyBrandedIcon(int resId, PBKColor brandedColor) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        mIconImageView.setBrandedColor(brandedColor);
        mIconImageView.setImageDrawable(drawable);
    }

    private void setSummaryVisible(boolean visible) {
        if (visible) {
            mSummaryTextView.setVisibility(View.VISIBLE);
        } else {
            mSummaryTextView.setVisibility(View.GONE);
        }
    }

    private void setLineVisible(boolean visible) {
        if (visible) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.INVISIBLE);
        }
    }

    private void setIconTextVisible(boolean visible) {
        if (visible) {
            mIconTextView.setVisibility(View.VISIBLE);
        } else {
            mIconTextView.setVisibility(View.GONE);
        }
    }

    private void setIconImageVisible(boolean visible) {
        if (visible) {
            mIconImageView.setVisibility(View.VISIBLE);
        } else {
            mIconImageView.setVisibility(View.GONE);
        }
    }

    private void setCustomGraphicVisible(boolean visible) {
        if (visible) {
            mCustomGraphic.setVisibility(View.VISIBLE);
        } else {
            mCustomGraphic.setVisibility(View.GONE);
        }
    }

    public void setRetryClickListener(AnalyzeListViewItem.RetryClickListener retryClickListener) {
        // The lambda captures the listener, and each click on the right icon calls onRetryClick.
        mRightIconView.setOnClickListener(v -> retryClickListener.onRetryClick());
    }

    /**
     * Each value has a case in updateIcon. A new value without a case would leave the previous
     * icon in place while still showing the image.
     */
    public enum Status {
        DEFAULT, PASSED, FAILED, WARNING, SKIPPED, CANCELED
    }

    /**
     * Package-private, so only code in this package can implement it, although
     * setRetryClickListener is public.
     */
    interface RetryClickListener {
        void onRetryClick();
    }
}
