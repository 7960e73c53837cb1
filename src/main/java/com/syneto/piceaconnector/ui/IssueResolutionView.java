package com.syneto.piceaconnector.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.tests.BatteryStressTest;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.model.status.TestCaseIssueData;
import com.syneto.helpermodule.model.status.TestCaseSolution;
import com.syneto.helpermodule.model.status.TestCaseStatus;
import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.enums.PBKBackground;
import com.syneto.piceaconnector.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Custom View that displays the issues found after
 * a diagnostic test has been performed and corresponding solutions.
 */
public class IssueResolutionView extends PBKFrameLayout {

    private static final String CLASS_NAME = "IssueResolutionView";

    private ProgressBar mIssueResolutionProgressBar;
    private TextView mIssueResolutionTextView;
    private ListView mIssueResolutionListView;
    private ImageView mBatteryPerformanceGraph;
    private View mIssueResolutionHelpView;
    private IssueResolutionListAdapter mIssueResolutionListAdapter;
    private Context mContext;

    /**
     * Constructor for the class.
     */
    public IssueResolutionView(Context context) {
        super(context);

        init(context);
    }

    /**
     * Constructor for the class.
     */
    public IssueResolutionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Constructor for the class.
     */
    public IssueResolutionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * This method is used to determine if this view is visible. The view's
     * visibility is determined by whether the view is attached to a parent view and if the
     * visibility is set to View.VISIBLE.
     *
     * @return boolean True if this view is visible for the user, otherwise false.
     */
    public boolean isVisible() {
        return (this.getParent() != null) && (this.getVisibility() == View.VISIBLE);
    }

    public void setIssueResolutionHelpViewVisible(boolean isVisible) {
        if (isVisible) {
            mIssueResolutionHelpView.setVisibility(View.VISIBLE);
        } else {
            mIssueResolutionHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * Display a list of the issues and possible resolutions the diagnostics app
     * finds when running a specific test case.
     *
     * @param testCaseStatus the test case status where the issues can be gathered.
     */
    public void displayIssueResolutions(TestCaseStatus testCaseStatus)  {
        mIssueResolutionTextView.setVisibility(View.VISIBLE);
        mIssueResolutionTextView.setText(mContext.getString(R.string.otf_issue_resolution_view_getting_issue_resolutions));
        mIssueResolutionProgressBar.setVisibility(View.VISIBLE);
        mIssueResolutionListView.setVisibility(View.GONE);

        // The graph drawable is always set for the battery stress case, but it is only shown when
        // extra info exists and asks for it; every other test case hides the graph.
        if (testCaseStatus.getTestCase() == DiagnosticsConstants.TestCase.TC_BATTERY_STRESS){
            mBatteryPerformanceGraph.setImageDrawable(BatteryStressTest.getPerformanceGraphDrawable(getContext()));
            if (testCaseStatus.getExtraInfo() != null && testCaseStatus.getExtraInfo().getShowGraph()) {
                mBatteryPerformanceGraph.setVisibility(View.VISIBLE);
            } else {
                mBatteryPerformanceGraph.setVisibility(View.GONE);
            }
        } else {
            mBatteryPerformanceGraph.setVisibility(View.GONE);
        }

        // With no issues the solution fetch is skipped entirely, so the progress bar is hidden
        // here rather than by the main-thread post below.
        if (testCaseStatus.getIssues().isEmpty()) {
            Log.d(CLASS_NAME, "displayIssueResolutions()", "No issues were found.");
            mIssueResolutionTextView.setVisibility(View.VISIBLE);
            mIssueResolutionTextView.setText(mContext.getString(R.string.otf_issue_resolution_view_no_issues));
            mIssueResolutionProgressBar.setVisibility(View.GONE);
            mIssueResolutionListView.setVisibility(View.GONE);
        } else {
            Log.d(CLASS_NAME, "displayIssueResolutions()", "Found issues, fetching solutions.");
            // First, we need to fetch the solutions.
            testCaseStatus.fetchSolutions(mContext, solutions -> {
                // Once the solutions are returned, sort the issues by severity to correctly
                // display the resolution list.
                Collections.sort(testCaseStatus.getIssues(), (testCaseIssueData1, testCaseIssueData2) -> {
                    int issue1 = DiagnosticsConstants.TestIssueSeverity.toInteger(testCaseIssueData1.getIssueSeverity());
                    int issue2 = DiagnosticsConstants.TestIssueSeverity.toInteger(testCaseIssueData2.getIssueSeverity());
                    if (issue1 < issue2) return -1;
                    else if (issue1 == issue2) return 0;
                    else return 1;
                });
                ArrayList<IssueResolutionListItem> issueResolutionList = new ArrayList<>();
                for (TestCaseIssueData testCaseIssueData : testCaseStatus.getIssues()) {
                    // An empty solution list gives one issue-only row per distinct description. A
                    // non-empty list that matches no issue adds nothing for that issue, so
                    // unmatched issues are not shown at all in that case.
                    if (solutions.size() == 0) {
                        // If no solutions were fetched, we display the issue description only.
                        IssueResolutionListItem item = new IssueResolutionListItem(
                                testCaseIssueData.getDescription(),
                                testCaseIssueData.getIssueSeverity());
                        if (!containsResolutionItem(testCaseIssueData, issueResolutionList)) {
                            issueResolutionList.add(item);
                        }
                    } else {
                        for (TestCaseSolution testCaseSolution : solutions) {
                            // If a solution was fetched and matched to the corresponding issue, display both the
                            // issue solution and the issue solution description. The fetched solution
                            // description takes precedence over the description obtained from the test case
                            // result itself.
                            if (testCaseSolution.getIssue() == testCaseIssueData.getIssue()) {
                                // A null or empty fetched description falls back to the
                                // description from the issue data.
                                String description = (testCaseSolution.getDescription() != null &&
                                        !testCaseSolution.getDescription().isEmpty())?
                                        testCaseSolution.getDescription() :
                                        testCaseIssueData.getDescription();
                                IssueResolutionListItem item = new IssueResolutionListItem(description,
                                        testCaseIssueData.getIssueSeverity());
                                // Duplicates are checked against the issue data's own description,
                                // not the one chosen above. A replaced description can therefore
                                // let a second solution for the same issue add another pair.
                                if (!containsResolutionItem(testCaseIssueData, issueResolutionList)) {
                                    issueResolutionList.add(item);
                                    // The solution row goes directly after its issue row, which
                                    // the adapter depends on to keep each issue next to its
                                    // resolution.
                                    issueResolutionList.add(new IssueResolutionListItem(testCaseSolution.getSolution()));
                                }
                            }
                        }
                    }
                }
                // Every call builds a new adapter and replaces the previous one, so the list
                // always shows only the latest fetch.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    mIssueResolutionListAdapter = new IssueResolutionListAdapter(mContext, issueResolutionList);
                    mIssueResolutionListView.setAdapter(mIssueResolutionListAdapter);
                    mIssueResolutionListView.setVisibility(View.VISIBLE);
                    mIssueResolutionTextView.setVisibility(View.GONE);
                    mIssueResolutionProgressBar.setVisibility(View.GONE);
                });
            });
        }
    }

    /**
     * Initialize the additional UI components.
     *
     * @param context the context which will be the parent to this view.
     */
    private void init(Context context){
        // Kept separately because the inner adapter also writes this same field in its
        // constructors.
        mContext = context;

        LayoutInflater.from(mContext)
                .inflate(R.layout.issue_resolution_view_layout, this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        PBKFrameLayout mainView = findViewById(R.id.issue_main_view);
        mainView.setBrandedBackground(PBKBackground.FULL);

        // The view sets itself to fill its parent, which overrides any layout params given in XML.
        setLayoutParams(layoutParams);

        mIssueResolutionHelpView = findViewById(R.id.otf_issue_resolution_help_view_layout);
        mIssueResolutionListView = findViewById(R.id.otf_issue_resolution_view_issue_list);
        mIssueResolutionTextView = findViewById(R.id.otf_issue_resolution_view_text_view);
        mIssueResolutionProgressBar = findViewById(R.id.otf_issue_resolution_view_progress_bar);
        mBatteryPerformanceGraph = findViewById(R.id.otf_issue_resolution_battery_performance_graph);

        View colorViewSolutions = findViewById(R.id.oft_issue_resolution_help_color_dot_solution);
        // MULTIPLY tints the drawable of each legend dot with the severity colour. The same colour
        // resources are used by the list rows, so the legend matches the rows.
        colorViewSolutions.getBackground().setColorFilter(
                ContextCompat.getColor(mContext, R.color.color_resolution), PorterDuff.Mode.MULTIPLY);

        View colorViewInformative = findViewById(R.id.oft_issue_resolution_help_color_dot_informative);
        colorViewInformative.getBackground().setColorFilter(
                ContextCompat.getColor(mContext, R.color.color_issue_severity_informative), PorterDuff.Mode.MULTIPLY);

        View colorViewMinor = findViewById(R.id.oft_issue_resolution_help_color_dot_minor);
        colorViewMinor.getBackground().setColorFilter(
                ContextCompat.getColor(mContext, R.color.color_issue_severity_minor), PorterDuff.Mode.MULTIPLY);

        View colorViewMedium = findViewById(R.id.oft_issue_resolution_help_color_dot_medium);
        colorViewMedium.getBackground().setColorFilter(
                ContextCompat.getColor(mContext, R.color.color_issue_severity_medium), PorterDuff.Mode.MULTIPLY);

        View colorViewMajor = findViewById(R.id.oft_issue_resolution_help_color_dot_major);
        colorViewMajor.getBackground().setColorFilter(
                ContextCompat.getColor(mContext, R.color.color_issue_severity_major), PorterDuff.Mode.MULTIPLY);

        View colorViewCritical = findViewById(R.id.oft_issue_resolution_help_color_dot_critical);
        colorViewCritical.getBackground().setColorFilter(
                ContextCompat.getColor(mContext, R.color.color_issue_severity_critical), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Rows alternate between issue and resolution items. Issue rows are coloured by severity, and
     * resolution rows always use the fixed resolution colours.
     */
    private class IssueResolutionListAdapter extends ArrayAdapter<IssueResolutionListItem> {

        private static final String TAG = "IssueResolutionListAdapter";

        /**
         * The constructor for <code>IssueResolutionListAdapter</code>
         *
         * @param context the context that is the parent of this adapter.
         */
        IssueResolutionListAdapter(Context context) {
            // Both constructors assign the outer view's mContext, not a field of the adapter.
            super(context,  0, new ArrayList<>());

            mContext = context;
        }

        /**
         * The constructor for <code>IssueResolutionListAdapter</code>
         *
         * @param context the context that is the parent of this adapter.
         * @param items the list of items to represent in the adapter.
         */
        IssueResolutionListAdapter(Context context, ArrayList<IssueResolutionListItem> items) {
            super(context, 0, items);

            mContext = context;
        }

        /**
         * Method called by super when it is displaying the view for an item. It will setup the
         * view on demand every time an item is displayed.
         *
         * @param position the position of the item in the list.
         * @param convertView the view to display (already created).
         * @param parent the parent view of the convertView (ListView).
         *
         * @return View The updated convertView so it will be displayed by its parent (ListView).
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Create an IssueResolutionListItem from the list, based on the position in the list.
            IssueResolutionListItem issueResolution = getItem(position);

            // A null item returns the recycled view unchanged, which may be null or still show
            // stale content.
            if (issueResolution == null) {
                return convertView;
            }

            // Recycled rows are reused, so every branch below must set background, stroke, title
            // and colours again. Otherwise a row would keep another item's style.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.otf_issue_resolution_row, parent,false);
            }

            if (issueResolution.isIssue()) {

                RelativeLayout relativeLayout = convertView.findViewById(R.id.issue_resolution_item_container);
                relativeLayout.getBackground().setColorFilter(
                        ContextCompat.getColor(mContext, mapIssueTint(issueResolution.getSeverity())),
                        PorterDuff.Mode.MULTIPLY);
                // The container background must be a GradientDrawable or this cast throws. The
                // stroke is 2 pixels wide.
                GradientDrawable shape = (GradientDrawable)  relativeLayout.getBackground().mutate();
                shape.setStroke(2, ContextCompat.getColor(mContext, mapIssueBorderTint(issueResolution.getSeverity())));

                TextView issueTitle = convertView.findViewById(R.id.issue_resolution_title);
                issueTitle.setText(mContext.getString(R.string.test_case_details_issue_title));
                issueTitle.setTextColor(ContextCompat.getColor(mContext, mapFontColor(issueResolution.getSeverity())));

                TextView issueDescription = convertView.findViewById(R.id.issue_resolution_description);
                issueDescription.setText(issueResolution.getIssueResolutionDescription());
                issueDescription.setTextColor(ContextCompat.getColor(mContext, mapFontColor(issueResolution.getSeverity())));
            } else {
                RelativeLayout relativeLayout = convertView.findViewById(R.id.issue_resolution_item_container);
                relativeLayout.getBackground().setColorFilter(
                        ContextCompat.getColor(mContext, R.color.color_resolution),
                        PorterDuff.Mode.MULTIPLY);
                GradientDrawable shape = (GradientDrawable)  relativeLayout.getBackground().mutate();
                shape.setStroke(2, ContextCompat.getColor(mContext, R.color.color_resolution_border));

                TextView resolutionTitle = convertView.findViewById(R.id.issue_resolution_title);
                resolutionTitle.setText(mContext.getString(R.string.test_case_details_resolution_title));
                resolutionTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_resolution_font));

                TextView resolutionDescription = convertView.findViewById(R.id.issue_resolution_description);
                resolutionDescription.setText(issueResolution.getIssueResolutionDescription());
                resolutionDescription.setTextColor(ContextCompat.getColor(mContext, R.color.color_resolution_font));
            }

            return convertView;
        }

        /**
         * Helper method in order to retrieve all items in the adapter.
         *
         * @return List. The list of all items.
         */
        private List<IssueResolutionListItem> getAllItems() {
            // Builds a fresh copy, so changing the result does not change the adapter.
            List<IssueResolutionListItem> allItems = new ArrayList<>();

            for (int index = 0; index < getCount(); index++) {
                allItems.add(getItem(index));
            }

            return allItems;
        }

        /**
         * Helper method to select a resource to represent an issue severity border
         * color.
         *
         * @param severity the severity of the issue to display.
         * @return the color resource
         */
        private int mapIssueBorderTint(DiagnosticsConstants.TestIssueSeverity severity) {
            // A null severity would throw here, because a switch on an enum dereferences it. The
            // default branch only covers values not listed.
            switch (severity) {
                case INFORMATIVE : {
                    return R.color.color_issue_severity_informative_border;
                }
                case MINOR : {
                    return R.color.color_issue_severity_minor_border;
                }
                case MEDIUM : {
                    return R.color.color_issue_severity_medium_border;
                }
                case MAJOR : {
                    return R.color.color_issue_severity_major_border;
                }
                case CRITICAL: {
                    return R.color.color_issue_severity_critical_border;
                }
                default: {
                    return R.color.color_issue_severity_unknown_border;
                }
            }
        }

        /**
         * Helper method to select a resource to represent an issue severity background
         * color.
         *
         * @param severity the severity of the issue to display.
         * @return the color resource
         */
        private int mapIssueTint(DiagnosticsConstants.TestIssueSeverity severity) {
            switch (severity) {
                case INFORMATIVE : {
                    return R.color.color_issue_severity_informative;
                }
                case MINOR : {
                    return R.color.color_issue_severity_minor;
                }
                case MEDIUM : {
                    return R.color.color_issue_severity_medium;
                }
                case MAJOR : {
                    return R.color.color_issue_severity_major;
                }
                case CRITICAL: {
                    return R.color.color_issue_severity_critical;
                }
                default: {
                    return R.color.color_issue_severity_unknown;
                }
            }
        }

        /**
         * Helper method to select a resource to represent an issue severity font
         * color.
         *
         * @param severity the severity of the issue to display.
         * @return the color resource
         */
        private int mapFontColor(DiagnosticsConstants.TestIssueSeverity severity) {
            switch (severity) {
                case INFORMATIVE : {
                    return R.color.color_issue_severity_informative_font;
                }
                case MINOR : {
                    return R.color.color_issue_severity_minor_font;
                }
                case MEDIUM : {
                    return R.color.color_issue_severity_medium_font;
                }
                case MAJOR : {
                    return R.color.color_issue_severity_major_font;
                }
                case CRITICAL: {
                    return R.color.color_issue_severity_critical_font;
                }
                default: {
                    return R.color.color_issue_severity_unknown_font;
                }
            }
        }
    }

    /**
     * Matches by description text only, so two different issues that share a description collapse
     * into one entry. A null description on the issue data throws.
     */
    private boolean containsResolutionItem(TestCaseIssueData testCaseIssueData, ArrayList<IssueResolutionListItem> issueResolutionList) {
        for (IssueResolutionListItem item : issueResolutionList) {
            if (testCaseIssueData.getDescription().equals(item.getIssueResolutionDescription())) {
                return true;
            }
        }
        return false;
    }

}
