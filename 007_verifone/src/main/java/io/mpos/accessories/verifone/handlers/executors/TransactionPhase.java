/*
 * Lists the three states the offline transaction chain uses to route responses.
 */
package io.mpos.accessories.verifone.handlers.executors;

enum TransactionPhase {
  PreMerchantCallback, JustIdentification, NormalTransaction;
}
