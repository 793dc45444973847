package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Arrays;
import java.util.Collection;

/**
 * A barcode scan on the terminal: it switches the scanner on (D0 B1, continuously in the CONTINUOUS mode), and
 * reports each barcode that the terminal sends (unsolicited E0{DFA310 barcode}) until it is removed from the chain.
 */
public final class BarcodeScanSession implements VipaCommandModule {

    public interface BarcodeScanSessionCallback {
        void onScanResult(ScanResult result);

        void onScanFailure(MposError error);
    }

    /**
     * A barcode read: its content as text.
     */
    public static final class ScanResult {
        private final String data;

        public ScanResult(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    private final VipaAccessoryIo accessoryIo;
    private final BarcodeScanTriggerType triggerType;
    private final BarcodeScanMode scanMode;
    private final BarcodeScanSessionCallback callback;

    private BarcodeScanSession(VipaAccessoryIo accessoryIo, BarcodeScanTriggerType triggerType, BarcodeScanMode scanMode, BarcodeScanSessionCallback callback) {
        this.accessoryIo = accessoryIo;
        this.triggerType = triggerType;
        this.scanMode = scanMode;
        this.callback = callback;
    }

    /**
     * A session to add to the handler chain, which starts it. The terminal's scanner beeps by its own setting.
     */
    public static BarcodeScanSession start(VipaAccessoryIo accessoryIo, BarcodeScanTriggerType triggerType, boolean beep, BarcodeScanMode scanMode, BarcodeScanSessionCallback callback) {
        return new BarcodeScanSession(accessoryIo, triggerType, scanMode, callback);
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new UnsolicitedTagMessage(), new SolicitedEmptyMessage());
    }

    @Override
    public void start() {
        accessoryIo.send(new VipaBarcodeScanCommand(triggerType, scanMode == BarcodeScanMode.CONTINUOUS));
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        if (expectedResponse instanceof UnsolicitedTagMessage) {
            byte[] barcode = UnsolicitedTagMessage.extractValue(response.getTlv());
            if (barcode != null) {
                callback.onScanResult(new ScanResult(EnDecodeHelper.fromAscii(barcode)));
            }
        }
    }

    @Override
    public void handleError(VipaResponse response) {
        callback.onScanFailure(SwErrorFactory.fromStatusWord(response));
    }

    @Override
    public void onFailure(MposError error) {
        callback.onScanFailure(error);
    }
}
