/*
 * Stages of the offline transaction step, each choosing how its next reply is read.
 */
package io.mpos.accessories.verifone.flows.steps;

enum OfflineStage {
    PreMerchantCallback,
    JustIdentification,
    NormalTransaction,
}
