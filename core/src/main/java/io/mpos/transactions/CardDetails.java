/*
 * An empty interface that declares no methods, so it only marks the types implementing it.
 */
package io.mpos.transactions;

public interface CardDetails {
}
