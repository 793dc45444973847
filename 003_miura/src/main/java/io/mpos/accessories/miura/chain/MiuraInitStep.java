/*
 * Lists two initialization step values, IMPORT and INITIALIZE, in that declaration order.
 */
package io.mpos.accessories.miura.chain;

public enum MiuraInitStep {
   IMPORT,
   INITIALIZE;
}
