/*
 * Outcome of an idle-screen abort: Success carries the abort reason, while Failure carries none.
 */
package io.mpos.accessories.vipa.util

import io.mpos.accessories.components.interaction.AbortReason

internal sealed class AbortResult {
    data class Success(val reason: AbortReason) : AbortResult()
    object Failure : AbortResult()
}
