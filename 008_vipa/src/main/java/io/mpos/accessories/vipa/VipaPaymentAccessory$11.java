/*
 * Handles the result of downloading the card app configuration file. The bytes are parsed into a
 * ParameterMap, or on error an empty map is installed so later reads find an object. In both cases
 * setup continues with the language switch, so a missing file never stops setup.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.ParameterMap;
import io.mpos.accessories.vipa.obfuscated.ResultCallback;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class VipaPaymentAccessory$11 implements ResultCallback<byte[]> {

    private VipaPaymentAccessory accessory;
    private SuccessFailureListener listener;

    VipaPaymentAccessory$11(VipaPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void onSuccess(byte[] data) {
        this.accessory.cardAppConfiguration = new ParameterMap(data);
        this.accessory.switchLanguage(this.listener);
    }

    @Override
    public void onError(MposError error) {
        Log.e("VipaPaymentAccessory", "Failed to download cardapp.cfg, continuing with empty VipaCardAppConfiguration object.");
        this.accessory.setEmptyConfiguration();
        this.accessory.switchLanguage(this.listener);
    }
}
