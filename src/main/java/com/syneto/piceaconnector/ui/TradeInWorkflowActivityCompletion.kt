/*
 * Defines the completion and conditional completion view listeners and small callable classes that
 * the activity passes around as actions. The proceed actions finish the activity when the
 * completion URL is empty. Otherwise they open the URL and finish only if opening succeeds.
 * onComplete chooses between the map path, waiting for or reporting an offer, and stopping the
 * reporter. ReportStatusUpdater marks an operation's report as in progress and then routes to
 * conditional completion, analysis permissions or completion. Each action type delegates to a
 * function type, so an instance can be called like a lambda.
 */
package com.syneto.piceaconnector.ui

import com.syneto.piceaconnector.ui.views.CompletionView
import com.syneto.piceaconnector.ui.views.ReportStatusView
import com.syneto.tradeinservice.TradeInOffer
import com.syneto.tradeinservice.TradeInOfferStatus
import logging.Logger
import java.util.UUID

class TradeInWorkflowActivity {

    /**
     * Handles the normal completion view's events for one activity and view pair.
     */
    class CompletionViewListener(
        private val activity: TradeInWorkflowActivity,
        private val view: CompletionView
    ) : CompletionView.Listener {

        /**
         * Function object that forwards an offer id and offer to handleTradeInOffer. onComplete
         * passes it to awaitOffer.
         */
        class TradeInOfferReference(
            private val activity: TradeInWorkflowActivity
        ) : (UUID, TradeInOffer) -> Unit by { offerId, finalOffer ->
            activity.handleTradeInOffer(offerId, finalOffer)
        }

        /**
         * Logs the click, then runs CompletionUrlAction through displayReportingStatusView, so the
         * URL step happens only after reporting status is shown.
         */
        class CompletionProceedAction(
            private val activity: TradeInWorkflowActivity
        ) : () -> Unit by action@{
            Logger.log(
                "TradeInWorkflowActivity",
                "onProceedClicked()",
                "Completion view proceed button clicked."
            )
            class CompletionUrlAction(
                private val activity: TradeInWorkflowActivity
            ) : () -> Unit by action@{
                // An empty completion URL finishes right away. A URL that openUri fails to open
                // leaves the activity open.
                if (activity.onlineConfig.completionUrl.isEmpty()) {
                    Logger.log(
                        "TradeInWorkflowActivity",
                        "onProceedClicked()",
                        "Completion URL is empty, finish activity."
                    )
                    activity.finish()
                } else {
                    if (activity.openUri(activity.getCompletionUri(activity.onlineConfig.completionUrl))) {
                        Logger.log(
                            "TradeInWorkflowActivity",
                            "onProceedClicked()",
                            "Completion URL opened successfully, finish activity."
                        )
                        activity.finish()
                    }
                }
            }

            activity.displayReportingStatusView(CompletionUrlAction(activity))
        }

        override fun onComplete() {
            // The map path sends the email if one was requested, checks the map view requirements
            // and returns without any reporting step.
            if (view.completeToMapView) {
                if (view.isEmailRequested()) {
                    activity.sendEmail(
                        view.emailAddress,
                        template = activity.onlineConfig.emailTemplate,
                        currency = view.currencyString
                    )
                }
                activity.checkMapViewReq()
                return
            }
            // When reporting is needed, an offer status other than OK waits for a new offer, and
            // an OK status reports the highest offer with the stored report id.
            if (activity.needsReporting) {
                activity.completionView.reset()
                if (activity.finalOffer?.status != TradeInOfferStatus.OK) {
                    activity.tradeInSession.awaitOffer(TradeInOfferReference(activity))
                    return
                }
                activity.reportHighestOffer(activity.reportId)
                return
            }
            // With neither the map nor reporting, only the reporter is stopped.
            stopReporter()
        }

        override fun onProceedClicked() {
            // With an email requested, the proceed action is handed to sendEmail rather than run
            // here. Otherwise it runs at once.
            if (view.isEmailRequested()) {
                activity.sendEmail(
                    view.emailAddress,
                    CompletionProceedAction(activity),
                    false,
                    activity.onlineConfig.emailTemplate,
                    view.currencyString
                )
                return
            }
            CompletionProceedAction(activity)()
        }

        override fun onQuitClicked() {
            activity.displayQuitConfirmDialog()
        }


        override fun stopReporter() {
            activity.reporter?.stop()
        }
    }

    /**
     * Conditional completion counterpart of CompletionViewListener, using the conditional URL and
     * email template.
     */
    class ConditionalCompletionViewListener(
        private val activity: TradeInWorkflowActivity,
        private val view: CompletionView
    ) : CompletionView.Listener {

        class ConditionalCompletionProceedAction(
            private val activity: TradeInWorkflowActivity
        ) : () -> Unit by action@{
            val logger = Logger
            logger.log(
                "TradeInWorkflowActivity",
                "onProceedClicked()",
                "Conditional completion view proceed button clicked."
            )
            /**
             * Same rule as the normal proceed action, applied to the conditional completion URL.
             */
            if (activity.onlineConfig.conditionalCompletionUrl.isEmpty()) {
                logger.log(
                    "TradeInWorkflowActivity",
                    "onProceedClicked()",
                    "Conditional completion URL is empty, finish activity."
                )
                activity.finish()
            } else {
                if (activity.openUri(activity.getCompletionUri(activity.onlineConfig.conditionalCompletionUrl))) {
                    logger.log(
                        "TradeInWorkflowActivity",
                        "onProceedClicked()",
                        "Conditional completion URL opened successfully, finish activity."
                    )
                    activity.finish()
                }
            }
        }

        override fun onComplete() {
            // Unlike the normal listener, the map check does not return, so a requested email is
            // still sent afterwards.
            if (view.completeToMapView) {
                activity.checkMapViewReq()
            }
            if (view.isEmailRequested()) {
                activity.sendEmail(
                    view.emailAddress,
                    template = activity.onlineConfig.conditionalEmailTemplate
                )
                // After sending, the view's email label and description switch to the configured
                // general texts.
                view.setEmailLabel(activity.onlineConfig.emailLabel)
                view.setEmailDescription(activity.onlineConfig.emailDescription)
            }
        }

        override fun onProceedClicked() {
            if (view.isEmailRequested()) {
                activity.sendEmail(
                    view.emailAddress,
                    ConditionalCompletionProceedAction(activity),
                    false,
                    activity.onlineConfig.conditionalEmailTemplate
                )
                return
            }
            ConditionalCompletionProceedAction(activity)()
        }

        override fun onQuitClicked() {
            activity.displayQuitConfirmDialog()
        }
    }

    /**
     * Example: a null id only skips the status update. A true showConditional always leads to
     * conditional completion, before any check of conditional results.
     */
    class ReportStatusUpdater(
        private val activity: TradeInWorkflowActivity,
        private val showConditional: Boolean
    ) : (UUID?) -> Unit by action@{ operationId ->
        if (operationId != null) {
            activity.operationReportStatuses[operationId.toString()] =
                ReportStatusView.ReportStatus.IN_PROGRESS
        }

        if (showConditional) {
            activity.showConditionalCompletion()
        } else if (activity.shouldShowConditionalResults()) {
            activity.requestAnalyzePermissions2()
        } else {
            activity.proceedToCompletion()
        }
    }

    class CompletionUrlOpener(
        private val activity: TradeInWorkflowActivity
    ) : () -> Unit by action@{
        /**
         * The activity finishes only when openUri reports that the finish URL was opened.
         */
        if (activity.openUri(activity.getCompletionUri(activity.onlineConfig.completionUrlOnFinish))) {
            activity.finish()
        }
    }
}
