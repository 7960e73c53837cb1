/*
 * Declares the single injection entry point for a TradeInWorkFlowActivity instance.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow;

public interface TradeInWorkFlowActivity_GeneratedInjector {
  void injectTradeInWorkFlowActivity(TradeInWorkFlowActivity tradeInWorkFlowActivity);
}
