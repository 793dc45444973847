/*
 * Tracks how many secure characters are currently entered, reporting the running count to an
 * optional callback after each addition or deletion.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.PosLinkMotoSecureInputWatcher

class SecureInputCounter : PosLinkMotoSecureInputWatcher {
    private var count = 0
    private var callback: ((Int) -> Unit)? = null

    override fun onAddedSecurityCharacter() {
        count++
        callback?.invoke(count)
    }

    override fun onDeletedSecurityCharacter() {
        // The count isn't clamped, so a deletion at zero makes it negative.
        count--
        callback?.invoke(count)
    }

    /**
     * Only one callback is held; setting a new one replaces the old, and clearing it leaves the
     * count unchanged.
     */
    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    fun clearCallback() {
        callback = null
    }
}
