/*
 * On success it detaches the finished module from the ask-for-number component and reports a user
 * abort to that component's listener; on failure it only detaches the module.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.errors.MposError;

final class BClosure2 implements OperationListener {

    private VipaAskForNumberComponent handler;

    BClosure2(VipaAskForNumberComponent handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(VipaCommandModule source) {
        handler.clearHandler(source);
        handler.listener.aborted(AbortReason.USER_ABORTED);
    }

    @Override
    public void onFailure(VipaCommandModule source, MposError error) {
        handler.clearHandler(source);
    }
}
