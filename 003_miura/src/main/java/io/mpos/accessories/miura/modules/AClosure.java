/*
 * Listens for the outcome of an idle-screen display request made for an IdleScreenTask; both
 * callbacks return without doing anything, so success and failure are handled alike.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;

final class AClosure implements DisplayIdleScreenListener
{
    private IdleScreenTask owner;

    /**
     * Keeps the task the display request was issued for.
     */
    AClosure(IdleScreenTask idlescreencontroller)
    {
        owner = idlescreencontroller;
    }

    @Override
    public final void success(Accessory accessory)
    {
    }

    @Override
    public final void failure(Accessory accessory, MposError mposerror)
    {
    }
}
