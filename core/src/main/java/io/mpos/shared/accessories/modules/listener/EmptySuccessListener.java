package io.mpos.shared.accessories.modules.listener;

/**
 * Told that an operation succeeded, with nothing more to say.
 */
public interface EmptySuccessListener {

    void onOperationSuccess();
}
