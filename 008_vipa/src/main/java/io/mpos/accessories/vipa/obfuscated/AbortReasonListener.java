/*
 * Result listener that also hears when a command module aborts, and why.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;

public interface AbortReasonListener<T> extends ResultListener<T> {
    void onAborted(VipaCommandModule handler, AbortReason reason);
}
