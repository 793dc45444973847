/*
 * Marker interface with no methods; implementing it adds no callbacks.
 */
package io.mpos.accessories.miura.callbacks;

public interface EmptyListener {

}
