/*
 * Wraps a Verifone E105 card terminal behind the generic payment accessory API and routes every
 * incoming device message. Each queued message is first inspected for low-battery and PIN keypad
 * events, then passed to whichever ResponseHandler the card, system, security or status modules
 * have installed as the delegate. Connecting is a two-step exchange: connect stores the caller's
 * listener, and when the link reports CONNECTED an accessory setup runs before that listener and
 * the superclass hear the result. Display calls report success without sending anything to the
 * device. Update checks only ever ask for configuration, by comparing whitelist hashes with the
 * current configuration.
 */
package io.mpos.accessories.verifone;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.accessories.verifone.handlers.ResponseHandler;
import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.accessories.verifone.messages.callbacks.commands.PinCallback;
import io.mpos.accessories.verifone.modules.VerifoneE105CardProcessingModule;
import io.mpos.accessories.verifone.modules.VerifoneE105SecurityModule;
import io.mpos.accessories.verifone.modules.VerifoneE105StatusModule;
import io.mpos.accessories.verifone.modules.VerifoneE105SystemModule;
import io.mpos.accessories.verifone.utils.AccessorySetupHelper;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class VerifoneE105PaymentAccessory extends AbstractPaymentAccessory {

    /**
     * Receives every queued message after the battery and keypad checks; null while no module
     * waits for a response or after a disconnect.
     */
    private ResponseHandler delegateHandler;
    /**
     * Caller's listener, held from connect until setup finishes or the link fails, then cleared.
     */
    SuccessFailureListener connectionListener;
    /**
     * Set when a PIN callback says entry is completed; the next incoming message turns it into a
     * CANCEL or OK key event and clears it.
     */
    boolean pinEntryPending = false;

    public VerifoneE105PaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
        this.mAccessoryType = AccessoryType.VERIFONE_E105;
        this.mAccessoryFamily = AccessoryFamily.VERIFONE_E105;
        this.mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        this.mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.PIN_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN);

        this.mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.AUTHENTICATE_BEFORE_UPDATE);
        this.mEncryptionDetails = new EncryptionDetails();
        this.mEncryptionDetails.setSredState(EncryptionDetailsState.READY);
        this.mEncryptionDetails.setPinState(EncryptionDetailsState.READY);
        this.mEncryptionDetails.setGenericState(EncryptionDetailsState.READY);
        this.mBatteryLevel = -1;
        this.mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
        this.mAccessoryDetails = new DefaultAccessoryDetails("01050815", "n/a", "n/a", "TEST");
        // Display requests are answered with immediate success callbacks, so workflows that wait
        // on the display can go on.
        this.mDisplayModule = new GenericNotificationDisplayModule(this) {
            public void displayText(String[] text, GenericOperationSuccessFailureListener listener) {
                if (listener != null) {
                    listener.onOperationSuccess(VerifoneE105PaymentAccessory.this, text);
                }
            }

            public void displayIdleScreenAfterTimeout() {
            }

            public void cancelDisplayIdleScreenAfterTimeout() {
            }

            public void displayIdleScreen(DisplayIdleScreenListener displayIdleScreenListener) {
                if (displayIdleScreenListener != null) {
                    displayIdleScreenListener.success(VerifoneE105PaymentAccessory.this);
                }
            }

            public void displayPinUpdate(PinInformation pinInformation, String[] text, DisplayPinUpdateListener displayPinUpdateListener) {
                if (displayPinUpdateListener != null) {
                    displayPinUpdateListener.success(VerifoneE105PaymentAccessory.this, pinInformation, text);
                }
            }
        };

        this.mInteractionModule = new VerifoneInteractionModule(this, this);
        this.mCardProcessingModule = new VerifoneE105CardProcessingModule(this);
        this.mSystemModule = new VerifoneE105SystemModule(this);
        this.mSecurityModule = new VerifoneE105SecurityModule(this);
        this.mStatusModule = new VerifoneE105StatusModule(this);
    }

    public void modulesShouldAbort() {
        // Without a delegate, further queued responses are only logged, so no module acts on a
        // reply to an aborted command.
        this.setDelegateHandler(null);
    }

    public void handleQueuedData() {
        // Side checks run before dispatch so battery and key events are reported even when no
        // delegate is set.
        byte[] queuedData = getCurrentQueuedData();
        handleIncomingData(queuedData);
        if (this.delegateHandler != null) {
            this.delegateHandler.handleResponse(queuedData);
            return;
        }
        Log.w("VerifoneE105PaymentAccessory", "no set delegate. most likely a disconnected accessory");
    }

    private void handleIncomingData(byte[] data) {
        checkBatteryStatus(data);
        handleKeyPresses(data);
    }

    private void checkBatteryStatus(byte[] data) {
        // Both a response code and a status code are needed; shorter messages are skipped.
        if (data.length < 2) {
            return;
        }

        // A system error carrying the low-battery status reports CRITICAL with level 0.
        if (data[0] == ResponseCode.STANDARD_SYSTEM_ERROR.getValue() && data[1] == StatusCode.LOW_BATTERY.getValue()) {
            ((VerifoneE105StatusModule) this.mStatusModule).notifyBatteryStatusUpdate(AccessoryBatteryState.CRITICAL, 0);
        }
    }

    private void handleKeyPresses(final byte[] data) {

        // A two-byte message 100, 5 right after a completed PIN entry is reported as CANCEL;
        // clearing the flag here keeps the OK check below from also firing.
        if (data.length == 2 && data[0] == 100 && data[1] == 5) {
            if (this.pinEntryPending) {
                ((VerifoneE105StatusModule) this.mStatusModule).notifyKeyPress(AccessoryKeyEvent.CANCEL);
                this.pinEntryPending = false;
            }
        }

        // Any other message after a completed PIN entry counts as confirmation. For example, after
        // a completed PIN callback, a following 100, 5 gives CANCEL and anything else gives OK.
        if (this.pinEntryPending) {
            ((VerifoneE105StatusModule) this.mStatusModule).notifyKeyPress(AccessoryKeyEvent.OK);
            this.pinEntryPending = false;
        }

        if (PinCallback.isValid(data)) {
            PinCallback pinCallback = new PinCallback(data);
            // Evaluated after the two checks above, so the flag only affects the next message, not
            // this one.
            this.pinEntryPending = pinCallback.isPinEntryCompleted();

            switch (pinCallback.getSubStatus()) {
                case PIN_DIGIT_ENTERED:
                    ((VerifoneE105StatusModule) this.mStatusModule).notifyKeyPress(AccessoryKeyEvent.NUMERIC);
                    break;

                case PIN_DIGIT_DELETED:
                    ((VerifoneE105StatusModule) this.mStatusModule).notifyKeyPress(AccessoryKeyEvent.BACK);
                    break;
            }
        }
    }

    @Override
    public void connectionStateChanged(final AccessoryConnectionState newState) {
        switch (newState) {
            case CONNECTED:
                // Setup must finish before CONNECTED reaches the superclass; the return below
                // stops the immediate forward. Both outcomes rely on connect having stored
                // connectionListener.
                AccessorySetupHelper.runAccessorySetup(this, new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object o) {
                        connectionListener.onSuccess(o);
                        // Cleared before the superclass call so a later CONNECTED cannot report to
                        // the same listener twice.
                        connectionListener = null;
                        VerifoneE105PaymentAccessory.super.connectionStateChanged(newState);
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        connectionListener.onFailure(mposError);
                        connectionListener = null;
                        VerifoneE105PaymentAccessory.super.connectionStateChanged(newState);
                    }
                });
                return;
            case DISCONNECTED:
            case CONNECTED_BUT_UNAVAILABLE:
                // Dropping the delegate makes later queued data be logged and not dispatched to a
                // module.
                this.delegateHandler = null;
                break;
        }
        super.connectionStateChanged(newState);
    }

    @Override
    public void displayText(GenericOperationSuccessFailureListener listener, String[] displayText) {
        // Reports success at once; nothing is sent to the device.
        listener.onOperationSuccess(this, displayText);
    }

    @Override
    public void displayIdleScreen(PaymentAccessoryDisplayActionListener listener) {

    }

    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory newConfig) {
        // A whitelist entry with no required configuration never forces an update.
        if (newConfig.getRequiredConfiguration() == null) {
            return false;
        }

        for (WhitelistAccessoryRequirement r : newConfig.getRequiredConfiguration()) {
            // Entries named "clear" are not compared with the current configuration.
            if ("clear".equals(r.getName())) {
                continue;
            }

            boolean found = false;
            // A requirement is met only when an item matches both name and SHA-256 hash; e.g. a
            // current item with the same name but another hash still yields true.
            for (ConfigurationItem i : mCurrentConfiguration) {
                if (i.getName().equals(r.getName()) && i.getHash().equals(r.getSha256())) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory newSoftware) {
        return false;
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory newFirmware) {
        return false;
    }

    @Override
    public EnumSet getComponentsToUpdate() {
        // Matches the update checks, which only ever request configuration changes.
        return EnumSet.of(AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    @Override
    public void connect(final SuccessFailureListener listener) {
        this.connectionListener = listener;
        // Success is ignored here because connectionStateChanged reports it to the stored listener
        // after setup; only link failures go straight to the caller.
        this.mCommunicationModule.connect(this, new SuccessFailureListener() {
            public void onSuccess(Object obj) {
            }

            public void onFailure(MposError error) {
                VerifoneE105PaymentAccessory.this.connectionListener.onFailure(error);
            }
        });
    }

    public void disconnect(SuccessFailureListener listener) {
        // The listener goes straight to the communication module; the delegate is cleared later
        // when the DISCONNECTED state arrives.
        this.mCommunicationModule.disconnect(listener);
    }

    public void setAccessoryDetails(AccessoryDetails details) {
        this.mAccessoryDetails = details;
    }

    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        this.mEncryptionDetails = encryptionDetails;
    }

    public void setBatteryState(AccessoryBatteryState batteryState) {
        this.mAccessoryBatteryState = batteryState;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    public void setCardPresent(boolean cardPresent) {
        this.mCardPresent = cardPresent;
    }

    public boolean isShowIdleScreenTimerAfterCardRemoval() {
        return this.mShowIdleScreenTimerAfterCardRemoval;
    }

    public void setShowIdleScreenTimerAfterCardRemoval(boolean show) {
        this.mShowIdleScreenTimerAfterCardRemoval = show;
    }

    /**
     * Modules install themselves here before sending a command so the next queued response reaches
     * them.
     */
    public void setDelegateHandler(ResponseHandler handler) {
        this.delegateHandler = handler;
    }

    public ResponseHandler getDelegateHandler() {
        return this.delegateHandler;
    }

    public void notifyPINEntryCompleted(boolean pinVerificationResult) {
        // Only logs the result; no module state changes.
        Log.d("PIN", "notifyPINEntryComplete success=" + pinVerificationResult);
    }
}
