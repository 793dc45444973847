/*
 * Handles the result of downloading the terminal feature flags. The bytes are decoded into
 * TerminalFeatures, or on error a freshly constructed TerminalFeatures is used. Either way, setup
 * goes on to system initialization with the same listener. The profiler records an accessory-error
 * event on the error path, and on the success path only when the UI changes feature flag is off.
 */
package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.ResultCallback;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.accessories.vipa.util.TerminalFeatures;
import io.mpos.accessories.vipa.util.TerminalFeaturesCodecKt;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;

final class VipaPaymentAccessory$13 implements ResultCallback<byte[]> {

    private VipaPaymentAccessory accessory;
    private SuccessFailureListener listener;

    VipaPaymentAccessory$13(VipaPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void onSuccess(byte[] bytes) {
        this.accessory.terminalFeatures = TerminalFeaturesCodecKt.decodeFeaturesBytes(TerminalFeatures.Companion, bytes);
        // Tipping in getAccessoryComponent depends on this same flag, so a disabled flag is
        // recorded but does not stop setup.
        if (!this.accessory.terminalFeatures.isEnabled(TerminalFeature.UI_CHANGES_Q3_2021)) {
            this.accessory.mProfiler.event(Profiler.Category.ACCESSORY_ERROR, "terminal feature UI_CHANGES_Q3_2021 is not enabled");
        }
        this.accessory.initializeSystem(this.listener);
    }

    @Override
    public void onError(MposError error) {
        Log.w("VipaPaymentAccessory", "Failed to download I:1/features.json, continuing with disabled terminal features.");
        this.accessory.terminalFeatures = new TerminalFeatures();
        this.accessory.mProfiler.event(Profiler.Category.ACCESSORY_ERROR, "error loading terminal features file");
        this.accessory.initializeSystem(this.listener);
    }
}
