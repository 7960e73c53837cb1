/*
 * Shows the help page for a verification check inside an embedded web view, with a progress bar
 * while loading and an error view on failure. getVerifyInstructions records the check, fixes the
 * base address on first use and calls refresh. refresh then builds the page address on the main
 * thread from the check, the device language and fixed query values, and loads it. A WebViewClient
 * switches between the three child views: load failures and HTTP errors show the error view, and a
 * finished load shows the page only if no error was flagged during it. Each of these state changes
 * leaves just one of the three views visible.
 */
package com.syneto.piceaconnector.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.workflow.base.views.ErrorView;

import java.util.Locale;

/**
 * Custom View that contains a collection of views in order to display verification instructions.
 */
public class VerifyInstructionsWebView extends PBKLinearLayout {

    private static final String CLASS_NAME = "VerifyInstructionsWebView";

    private ProgressBar mProgressBar;
    private ErrorView mErrorView;
    private WebView mWebView;

    /**
     * Null until the first getVerifyInstructions call, and refresh shows the error view while it
     * is still null.
     */
    private String mServiceURL;
    private Context mContext;
    /**
     * Read inside the runnable that refresh posts, so the address uses the check stored when the
     * runnable runs, not when refresh was called.
     */
    private VerifyConstants.CheckType mCheck;

    // **********************************************************************************************
    // VerifyInstructionsWebView()
    // **********************************************************************************************

    /**
     * Constructor for the class.
     */
    public VerifyInstructionsWebView(Context context) {
        super(context);
        init(context);
    }

    // **********************************************************************************************
    // VerifyInstructionsWebView()
    // **********************************************************************************************

    /**
     * Constructor for the class.
     */
    public VerifyInstructionsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // **********************************************************************************************
    // VerifyInstructionsWebView()
    // **********************************************************************************************

    /**
     * Constructor for the class.
     */
    public VerifyInstructionsWebView(Context context, AttributeSet attrs, int defStyle) {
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
    // **********************************************************************************************
    // isVisible()
    // **********************************************************************************************
    public boolean isVisible() {
        return (this.getParent() != null) && (this.getVisibility() == View.VISIBLE);
    }

    // **********************************************************************************************
    // init()
    // **********************************************************************************************

    /**
     * Initialize the additional UI components.
     *
     * @param context the context which will be the parent to the content view.
     */
    private void init(Context context){
        mContext = context;

        LayoutInflater.from(context)
                .inflate(R.layout.verify_instructions_web_view_layout, this);

        mProgressBar = findViewById(R.id.verify_instructions_progress_bar);
        mErrorView = findViewById(R.id.verify_instructions_error_view);
        // The error text is set once here and reused for every failed load.
        mErrorView.setErrorText(mContext.getString(R.string.general_error_message));

        mWebView = findViewById(R.id.verify_instructions_web_view);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            // Set by onError during a load and read by onPageFinished. It lives in this one client
            // instance, so it is shared by every load in this web view.
            private boolean mErrorReceived;

            @Override
            // **************************************************************************************
            // onPageFinished()
            // **************************************************************************************
            public void onPageFinished(WebView view, String url) {
                // An error callback for this load has already shown the error view, so the page
                // stays hidden rather than replacing it.
                if (!mErrorReceived) {
                    mProgressBar.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
                // Cleared after every finished load, so a failure on one page does not hide the
                // next page that loads without errors.
                mErrorReceived = false;
            }

            @Override
            // **************************************************************************************
            // onReceivedHttpError()
            // **************************************************************************************
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error responses for any resource the page requests and network-level load
                // errors both end in onError, so either kind hides the page and shows the error
                // view.
                onError();
            }

            @Override
            // **************************************************************************************
            // onReceivedError()
            // **************************************************************************************
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                onError();
            }

            // **************************************************************************************
            // onError()
            // **************************************************************************************
            private void onError() {
                // Flagging first lets the later onPageFinished for the same load keep the error
                // view up.
                mErrorReceived = true;

                mProgressBar.setVisibility(View.GONE);

                mWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    // **********************************************************************************************
    // getVerifyInstructions()
    // **********************************************************************************************
    public void getVerifyInstructions(VerifyConstants.CheckType checkType) {
        // Stored before refresh so the runnable it posts builds the address for this check.
        mCheck = checkType;
        // The views switch to the loading state here directly, and refresh repeats the same switch
        // inside its posted runnable.
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // The base URL is stored on the first call; every call then loads the check's page.
        if (mServiceURL == null) {
            // The setting picea.service.url (a system property) points the support pages at another server.
            mServiceURL = System.getProperty("picea.service.url", "https://services.vendor.example") + "/support/";
        }
        refresh();
    }

    // **********************************************************************************************
    // refresh()
    // **********************************************************************************************

    /**
     * Method used to load the support page from the service URL in order to display its content into
     * the WebView. This method is executing all the required UI operations on the main thread.
     */
    public void refresh() {
        // Posting to the context's main looper lets refresh be called from any thread. The
        // visibility changes and the page load then run later on the main thread.
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(() -> {
            mWebView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            if (mServiceURL != null) {
                // Example: a base ending in /support/, check ESIM and locale sv_SE give
                // .../support/esim_removal?lang=sv-se&os=android&referrer= followed by the fixed
                // referrer value. A check with an empty suffix loads the support base itself
                // followed by the query.
                final String supportURL = String.format("%s%s?lang=%s&os=%s&referrer=%s", mServiceURL,
                        getSupportPageURLSuffixPath(mCheck), getLanguage(), "android", "piceaone");
                Log.d(CLASS_NAME, "Support URL: ", supportURL);
                mWebView.loadUrl(supportURL);
            } else {
                // Reached when refresh runs before getVerifyInstructions has set the base address.
                mProgressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    // **********************************************************************************************
    // getSupportPageURLSuffixPath()
    // **********************************************************************************************
    private String getSupportPageURLSuffixPath(VerifyConstants.CheckType checkType) {
        // Maps the account and protection checks to one page and the eSIM check to another. A null
        // check or any other type gives an empty suffix.
        if (checkType != null) {
            switch(checkType) {
                case GOOGLE_PROTECTION:
                case GOOGLE_ACCOUNT: {
                    return "google_account_removal";
                }
                case ESIM: {
                    return "esim_removal";
                }
                default: {
                    return "";
                }
            }
        }
        return "";
    }

    // **********************************************************************************************
    // getLanguage()
    // **********************************************************************************************
    private String getLanguage() {
        String language;
        Locale currentLocale = Locale.getDefault();
        // Only the listed languages get a region appended, and all others send just the language
        // code.
        switch (currentLocale.getLanguage()) {
            case "cs":
            case "nb":
            case "nl":
            case "pl":
            case "pt":
            case "ru":
            case "sk":
            case "sv":
            case "tr":
                // Example: pt_BR becomes pt-BR here and pt-br after lowercasing. With no country
                // set in the locale, the result is pt- with a trailing dash.
                language = currentLocale.getLanguage()+ "-" +currentLocale.getCountry();
                break;
            default:
                language = currentLocale.getLanguage();
                break;
        }
        // Lowercasing covers the uppercase country code from the locale, such as SE in sv-SE.
        return language.toLowerCase();
    }
}
