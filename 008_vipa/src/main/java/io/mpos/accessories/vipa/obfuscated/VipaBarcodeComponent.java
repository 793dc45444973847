/*
 * Runs barcode scans on an accessory by registering one-shot handlers in its handler chain and
 * reporting outcomes to one StartScanListener. startScanner refuses a second scan while one is
 * active; otherwise, on the executor, it starts a BarcodeScanSession and registers it. abort
 * unregisters that session and registers an AbortScannerModule instead. Failures, abort
 * confirmation, disconnects and SINGLE-mode results unregister both handlers and clear their
 * fields before notifying the listener.
 */
package io.mpos.accessories.vipa.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

import java.util.concurrent.Executor;

public final class VipaBarcodeComponent implements BarcodeAccessoryComponent {

    private final VipaAccessoryIo vipaAccessory;
    private final VipaAccessoryHandlerChain registry;
    private final Executor executor;

    /**
     * Set once a session has started and cleared when it leaves the chain; isBusy and the busy
     * check in startScanner both read it.
     */
    private BarcodeScanSession activeScan;
    private AbortScannerModule abortScan;

    private StartScanListener scanListener;
    private StartScanParameters scanParameters;

    public VipaBarcodeComponent(VipaAccessoryIo vipaAccessory, VipaAccessoryHandlerChain registry, Executor executor) {
        this.vipaAccessory = vipaAccessory;
        this.registry = registry;
        this.executor = executor;
    }

    @Override
    public void startScanner(StartScanParameters params, StartScanListener listener) {
        // A busy component reports ACCESSORY_BUSY only to the new listener, leaving the current
        // scan's listener and parameters untouched.
        if (activeScan != null) {
            if (listener != null) {
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A scan is already ongoing. To start a new scan please abort the active one first."));
            }
            return;
        }

        // The task below reads these fields rather than the method arguments, so they are stored
        // before the task is scheduled.
        this.scanListener = listener;
        this.scanParameters = params;

        Task.call(() -> {

            activeScan = BarcodeScanSession.start(vipaAccessory, scanParameters.getTriggerType(), scanParameters.isBeep(), scanParameters.getScanMode(), new BarcodeScanSession.BarcodeScanSessionCallback() {

                @Override
                public void onScanResult(BarcodeScanSession.ScanResult result) {
                    VipaBarcodeComponent.this.onScanResult(result);
                }

                @Override
                public void onScanFailure(MposError error) {
                    VipaBarcodeComponent.this.onScanFailure(error);
                }

            });
            // The session is registered only after it has started, and the listener hears ready
            // only after registration.
            registry.addOneShotHandler(activeScan);

            if (scanListener != null) {
                scanListener.ready();
            }

            return null;

        }, executor);
    }

    @Override
    public void abort() {
        Task.call(() -> {

            // The active session leaves the chain before the abort module is added, so only the
            // abort module stays registered.
            stopActiveScan();

            abortScan = new AbortScannerModule(vipaAccessory, new VoidListener() {

                @Override
                public void onStart() {
                    VipaBarcodeComponent.this.onAborted();
                }

                @Override
                public void onFailure(MposError reason) {
                    VipaBarcodeComponent.this.onScanFailure(reason);
                }

            });
            registry.addOneShotHandler(abortScan);

            return null;
        }, executor);
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.BARCODE_SCANNER;
    }

    @Override
    public boolean isBusy() {
        return activeScan != null;
    }

    public void onDisconnected() {
        // A disconnect is reported only while a scan is active, as an ACCESSORY_NOT_CONNECTED
        // failure that also clears both handlers.
        if (activeScan != null) {
            onScanFailure(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "Accessory was disconnected while scan was started"));
        }
    }

    /**
     * Does nothing when no session is active; otherwise unregisters the session before clearing
     * the field.
     */
    private void stopActiveScan() {
        if (activeScan != null) {
            registry.removeHandler(activeScan);
            activeScan = null;
        }
    }

    private void onScanResult(BarcodeScanSession.ScanResult result) {
        // In SINGLE mode the first result ends the scan and drops any pending abort. In other
        // modes the session stays registered and keeps delivering results.
        if (scanParameters.getScanMode() == BarcodeScanMode.SINGLE) {
            stopActiveScan();
            cancelAbort();
        }

        if (scanListener != null) {
            scanListener.scan(new BarcodeDetails(result.getData()));
        }
    }

    private void onScanFailure(MposError error) {
        stopActiveScan();
        cancelAbort();

        if (scanListener != null) {
            scanListener.failure(error);
        }
    }

    /**
     * Clears both handlers, then reports aborted; the abort module's onStart leads here.
     */
    void onAborted() {
        stopActiveScan();
        cancelAbort();

        if (scanListener != null) {
            scanListener.aborted();
        }
    }

    private void cancelAbort() {
        if (abortScan != null) {
            registry.removeHandler(abortScan);
            abortScan = null;
        }
    }

}
