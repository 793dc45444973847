package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingRequestPINListener {

    void success(Accessory accessory, DefaultTransaction transaction, byte[] pinBlock, String pinKsn);

    void cancel(Accessory accessory, DefaultTransaction transaction);

    void bypass(Accessory accessory, DefaultTransaction transaction);

    void failure(Accessory accessory, DefaultTransaction transaction, MposError error);
}
