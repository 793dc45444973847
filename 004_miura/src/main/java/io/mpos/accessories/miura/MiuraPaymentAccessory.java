/*
 * Drives a Miura card reader over a communication module: incoming bytes are assembled into ISO
 * block frames, unwrapped, parsed into responses and offered to a stack of registered handlers,
 * newest first. Connecting first stores the caller's listener as the single pending listener.
 * Setup then runs as a chain of asynchronous module calls (system initialize, device information,
 * encryption status, status registration), where each step starts the next from its success
 * callback and any failure goes straight to the listener. The whitelist checks compare the
 * required configuration, software and OS versions against the details captured during setup.
 * Helpers turn card TLV lists into ICC data and a customer verification method.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.components.MiuraTippingComponent;
import io.mpos.accessories.miura.components.ReadCardComponent;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.modules.MiuraCardProcessingModule;
import io.mpos.accessories.miura.modules.MiuraDisplayModule;
import io.mpos.accessories.miura.modules.MiuraFrameUnwrapper;
import io.mpos.accessories.miura.modules.MiuraInteractionModule;
import io.mpos.accessories.miura.modules.MiuraLogModule;
import io.mpos.accessories.miura.modules.MiuraSecurityModule;
import io.mpos.accessories.miura.modules.MiuraStatusModule;
import io.mpos.accessories.miura.modules.MiuraSystemModule;
import io.mpos.accessories.miura.obfuscated.MiuraInteractionComponent;
import io.mpos.accessories.miura.obfuscated.MiuraMotoComponent;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandlerLink;
import io.mpos.accessories.miura.tags.CardholderVerificationStatus;
import io.mpos.accessories.miura.tags.MaskedPan;
import io.mpos.accessories.miura.tags.OnlinePinBlockPrimary;
import io.mpos.accessories.miura.tags.OnlinePinBlockSecondary;
import io.mpos.accessories.miura.tlv.SredData;
import io.mpos.accessories.miura.tlv.SredKeySerialNumber;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.emv.TagApplicationExpiryDate;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagCardholderNameExtended;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MiuraPaymentAccessory extends AbstractPaymentAccessory {

    private static final String TAG = "MiuraPaymentAccessory";

    /**
     * Used as a stack: handlers are appended at the tail and dispatch walks it with
     * descendingIterator, so the most recently added handler sees a response first. All changes
     * happen while synchronized on the deque itself.
     */
    private final Deque<AbstractMiuraHandler> chainHandlers;

    /**
     * Keeps partial data between calls to handleQueuedData, so a frame split across several reads
     * is only returned once it is complete.
     */
    private IsoBlockFrameReader frameReader = new IsoBlockFrameReader();
    private MiuraFrameUnwrapper frameDecoder = new MiuraFrameUnwrapper();
    /**
     * Caller of connect, waiting for the outcome; failPending and completePending clear it after
     * notifying, so a listener gets at most one result per setPendingListener.
     */
    private SuccessFailureListener pendingListener = null;
    /**
     * Separates the first digit event of a PIN entry (STARTED) from later ones (UPDATED); it is
     * reset only by OK, ENTRY_COMPLETED or ENTRY_ERROR.
     */
    private boolean pinInProgress = false;
    private final MiuraInteractionComponent interactionComponent = new MiuraInteractionComponent(this);
    /**
     * The MOTO and tipping components share the one interaction component. getAccessoryComponent
     * returns the first entry whose type matches, so this order decides which one wins if two
     * report the same type.
     */
    private final AccessoryComponent[] components = {interactionComponent, new MiuraMotoComponent(interactionComponent), new ReadCardComponent(this), new MiuraTippingComponent(this, interactionComponent)};

    public MiuraPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
        mAccessoryType = AccessoryType.MIURA_SHUTTLE;
        mAccessoryFamily = AccessoryFamily.MIURA_MPI;
        // Placeholder with null values until requestDeviceInformation replaces it with what the
        // device reports.
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                PaymentAccessoryFeatures.ICC, PaymentAccessoryFeatures.EMV_KERNEL, PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD, PaymentAccessoryFeatures.DISPLAY,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS, PaymentAccessoryFeatures.OFFLINE_PIN);

        // The deque has to exist before clearChainHandlers, which synchronizes on it; at this
        // point it is empty and nothing is cancelled.
        chainHandlers = new ArrayDeque<>();
        clearChainHandlers();

        mSystemModule = new MiuraSystemModule(this);
        mCardProcessingModule = new MiuraCardProcessingModule(this);
        mInteractionModule = new MiuraInteractionModule(this);
        mStatusModule = new MiuraStatusModule(this);
        mDisplayModule = new MiuraDisplayModule(this);
        mSecurityModule = new MiuraSecurityModule(this);
        mLogModule = new MiuraLogModule(this);
    }

    /**
     * The handler is registered before start is called, so a response that arrives right after
     * start can already be dispatched to it. start itself runs outside the lock.
     */
    public void addAndSetupChainHandler(final AbstractMiuraHandler chainHandler) {
        Log.t(TAG, "request to add handler " + chainHandler);
        synchronized (chainHandlers) {
            chainHandlers.add(chainHandler);
        }
        chainHandler.start();
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    public void removeChainHandler(final AbstractMiuraHandler chainHandler) {
        Log.t(TAG, "request to remove handler " + chainHandler);
        synchronized (chainHandlers) {
            chainHandlers.remove(chainHandler);
        }
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * Wraps the plain handler in a link so it can sit in the deque. Each call creates a new link,
     * so adding the same handler twice registers it twice.
     */
    public void addAndSetupChainHandler(final MiuraResponseHandler chainHandler) {
        addAndSetupChainHandler(new MiuraResponseHandlerLink(chainHandler));
    }

    public void removeChainHandler(final MiuraResponseHandler chainHandler) {
        synchronized (chainHandlers) {
            // Removes every link for which links(chainHandler) is true, so duplicates from
            // repeated adds all go in one call.
            chainHandlers.removeIf(handler -> handler instanceof MiuraResponseHandlerLink && ((MiuraResponseHandlerLink) handler).links(chainHandler));
        }
    }

    /**
     * Only handlers whose prepareAbort returns true are dropped; the others stay registered and
     * keep receiving responses.
     */
    public void modulesShouldAbort() {
        Log.t(TAG, "request for modules to abort, current count " + chainHandlers.size());
        synchronized (chainHandlers) {
            // Handlers to drop are collected first and removed after the loop, because removing
            // from an ArrayDeque while iterating it with for-each throws
            // ConcurrentModificationException.
            List<AbstractMiuraHandler> toRemove = new LinkedList<>();
            for(AbstractMiuraHandler handler : chainHandlers) {
                if (handler.prepareAbort()) {
                    toRemove.add(handler);
                }
            }
            chainHandlers.removeAll(toRemove);
        }
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * Cancels every handler and then empties the deque. Besides construction, this runs when the
     * link is lost (DISCONNECTED or CONNECTED_BUT_UNAVAILABLE), so no handler stays registered
     * across that.
     */
    private void clearChainHandlers() {
        synchronized (chainHandlers) {
            for (AbstractMiuraHandler handler : chainHandlers) {
                handler.cancel();
            }
            chainHandlers.clear();
        }
        Log.t(TAG, "now having " + chainHandlers.size() + " handler active");
    }

    /**
     * A failure in process is only logged, and the loop below still drains any frames that were
     * already complete.
     */
    public void handleQueuedData() {
        final byte[] bytes = getCurrentQueuedData();
        try {
            frameReader.process(bytes);
        } catch (Exception e) {
            Log.e(TAG, "FrameReader can't process data", e);
        }

        while(frameReader.hasCompleteFrame()) {
            final IsoBlockFrame frame = frameReader.getNextFrame();
            IsoBlockFrame unwrappedFrame = null;
            try {
                // A frame whose unwrap throws, or returns null, is skipped and the loop moves on
                // to the next complete frame.
                unwrappedFrame = frameDecoder.unwrap(frame);
            } catch (Exception e) {
                Log.e(TAG, "FrameReader can't process frame", e);
            }
            if (unwrappedFrame == null) {
                continue;
            }
            // Parse errors are ignored here, so a malformed payload still yields a response object
            // that is logged and dispatched.
            final MiuraResponse response = MiuraResponse.parseMagicIgnoreParseErrors(unwrappedFrame);
            Log.t(TAG, "got miura response: " + response);
            Log.t(TAG, "bytes: " , response.serialize());
            dispatchResponse(response);
        }
    }

    /**
     * Handlers run while the lock on the deque is held. Example: with handler A added before
     * handler B and both matching, a solicited response reaches only B. An unsolicited one reaches
     * B and then A.
     */
    private void dispatchResponse(final MiuraResponse response) {
        synchronized (chainHandlers) {
            final Iterator<AbstractMiuraHandler> iterator = chainHandlers.descendingIterator();
            while (iterator.hasNext()) {
                final AbstractMiuraHandler handler = iterator.next();
                // Non-matching handlers are passed over; a response that no handler matches is
                // dropped without notice.
                if (handler.matchesResponse(response)) {
                    Log.d(TAG, "dispatching response to handler " + handler);
                    handler.handleResponse(response);
                    if (response.isUnsolicited()) {
                        continue;
                    } else {
                        Log.d(TAG, "stopping dispatching, as we have a solicited message");
                        break;
                    }
                }
            }
        }
    }

    @Override
    public AccessoryComponent getAccessoryComponent(final AccessoryComponentType accessoryComponentType) {
        // Linear search over the fixed component array; returns null when no component has the
        // requested type.
        for (AccessoryComponent component : components) {
            if (component.getType() == accessoryComponentType) {
                return component;
            }
        }
        return null;
    }

    public void displayText(final GenericOperationSuccessFailureListener listener, String[] displayMessage) {
        // The wrapper forwards both outcomes unchanged, with the original source, to the caller's
        // listener.
        mDisplayModule.displayText(displayMessage, new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationFailure(Object source, MposError mposError) {
                listener.onOperationFailure(source, mposError);
            }

            @Override
            public void onOperationSuccess(Object source, Object result) {
                listener.onOperationSuccess(source, result);
            }
        });
    }

    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        mDisplayModule.displayIdleScreen(new MiuraPaymentAccessoryClosure7(this, listener));
    }

    /**
     * Only requirements whose name ends in "cfg" (any case) are checked, and the first missing
     * item or version mismatch returns true. Example: required "a.cfg" version "2" against current
     * "a.cfg" version "1" gives true. A null requirement list gives false.
     */
    public boolean configurationUpdateRequired(final WhitelistAccessory whitelistAccessory) {
        Log.t(TAG, "configurationUpdateRequired");
        if (whitelistAccessory.getRequiredConfiguration() == null) {
            return false;
        }
        Log.t(TAG, "currentConfig: " + mCurrentConfiguration + " required: " + whitelistAccessory.getRequiredConfiguration());
        for (WhitelistAccessoryRequirement configurationRequirement : whitelistAccessory.getRequiredConfiguration()) {
            if (configurationRequirement.getName().toLowerCase().endsWith("cfg")) {
                ConfigurationItem found = null;
                // The loop does not break, so if several current items share the name, the last
                // one found is compared.
                for (ConfigurationItem item : mCurrentConfiguration) {
                    if (configurationRequirement.getName().equals(item.getName())) {
                        found = item;
                    }
                }
                if (found == null) {
                    //required configuration is not present in current configuration
                    Log.t(TAG, "missing config: " + configurationRequirement.getName());
                    return true;
                } else {
                    //configuration is present, check version
                    final String currentVersion = found.getVersion();
                    // Versions are compared as strings ignoring case, with no ordering, so an
                    // older or newer version both count as a mismatch.
                    if (!currentVersion.equalsIgnoreCase(configurationRequirement.getVersion())) {
                        Log.t(TAG, "version mismatch. config=" + configurationRequirement.getName() + " version=" + configurationRequirement.getVersion() + " available=" + currentVersion);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks only requirements whose lowercased name contains "mpi-v" against the software version
     * read during setup. Any differing version returns true, and a null list returns false.
     */
    public boolean softwareUpdateRequired(final WhitelistAccessory whitelistAccessory) {
        if (whitelistAccessory.getRequiredSoftware() == null) {
            return false;
        }
        Log.t(TAG, "required software: " + whitelistAccessory.getRequiredSoftware());
        for (WhitelistAccessoryRequirement softwareRequirement : whitelistAccessory.getRequiredSoftware()) {
            if (softwareRequirement.getName().toLowerCase().contains("mpi-v") && !mAccessoryDetails.getSoftwareVersion().equalsIgnoreCase(softwareRequirement.getVersion())) {
                Log.t(TAG, "current sw version: " + mAccessoryDetails.getSoftwareVersion() + " required sw version: " + softwareRequirement.getVersion());
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as softwareUpdateRequired, but it matches names containing "os-v" and compares
     * them with the OS version from the accessory details.
     */
    public boolean firmwareUpdateRequired(final WhitelistAccessory whitelistAccessory) {
        if (whitelistAccessory.getRequiredFirmware() == null) {
            return false;
        }
        Log.t(TAG, "required firmware: " + whitelistAccessory.getRequiredFirmware());
        for (WhitelistAccessoryRequirement firmwareRequirement : whitelistAccessory.getRequiredFirmware()) {
            if (firmwareRequirement.getName().toLowerCase().contains("os-v") && !mAccessoryDetails.getOsVersion().equalsIgnoreCase(firmwareRequirement.getVersion())) {
                Log.t(TAG, "current os version: " + mAccessoryDetails.getOsVersion() + " required os version: " + firmwareRequirement.getVersion());
                return true;
            }
        }

        return false;
    }

    @Override
    public void connectionStateChanged(final AccessoryConnectionState connectionState) {
        Log.d(TAG, "connection state changed. current[" + getConnectionState() + "] new[" + connectionState + "]");
        // On loss of the link, handlers are cancelled before the superclass hears of it, so no
        // handler is left waiting for a reply that cannot arrive.
        if (connectionState == AccessoryConnectionState.DISCONNECTED) {
            clearChainHandlers();
            super.connectionStateChanged(connectionState);
        } else if (connectionState == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            clearChainHandlers();
            super.connectionStateChanged(connectionState);
        } else if (connectionState == AccessoryConnectionState.CONNECTED) {
            // CONNECTED is not passed to the superclass here. It goes into the listener object for
            // the setup chain, which runs system initialization and the steps that follow before
            // any notification.
            this.setupAfterReconnect(new MiuraPaymentAccessoryClosure8(this, this, connectionState));
        } else {
            super.connectionStateChanged(connectionState);
        }
    }

    /**
     * Calls the superclass directly and skips this class's override, so reporting CONNECTED this
     * way does not start setup again.
     */
    private void notifyConnectionState(final AccessoryConnectionState connectionState) {
        super.connectionStateChanged(connectionState);
    }

    public void connect(final SuccessFailureListener listener) {
        Log.i(TAG, "connecting to communication module");
        // The listener is stored before the module connects, so a result delivered during connect
        // can already reach it.
        setPendingListener(listener);
        mCommunicationModule.connect(this, new MiuraPaymentAccessoryClosure9(this));
    }

    public void disconnect(final SuccessFailureListener listener) {
        // The pending idle-screen timeout is cancelled first, so it does not fire after the link
        // is gone.
        mDisplayModule.cancelDisplayIdleScreenAfterTimeout();
        mCommunicationModule.disconnect(listener);
    }

    // -------------------------------------------------------------
    // DEVICE SETUP HANDLER
    // -------------------------------------------------------------
    private void setPendingListener(final SuccessFailureListener listener) {
        // Replaces any earlier pending listener without notifying it.
        pendingListener = listener;
    }

    private void clearPendingListener() {
        pendingListener = null;
    }

    /**
     * Does nothing but clear when no listener is pending; otherwise it reports the error and
     * clears.
     */
    private void failPending(final MposError error) {
        if (pendingListener != null) {
            pendingListener.onFailure(error);
        }
        clearPendingListener();
    }

    /**
     * Reports success with a null result, then clears the pending listener.
     */
    final void completePending() {
        if (pendingListener != null) {
            pendingListener.onSuccess(null);
        }
        clearPendingListener();
    }

    private void setupAfterReconnect(final SuccessFailureListener listener) {
        Log.i(TAG, "setting up device after reconnect");
        initializeSystem(listener);
    }

    /**
     * First step of the setup chain; on success requestDeviceInformation runs, on failure the
     * error goes to the listener and the chain stops.
     */
    private void initializeSystem(final SuccessFailureListener listener) {
        mSystemModule.initialize(new SystemInitializeListener() {
            @Override
            public void success(Accessory accessory) {
                requestDeviceInformation(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }

    final void requestDeviceInformation(final SuccessFailureListener listener) {
        Log.d(TAG, "getting device information");
        mSystemModule.getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
                // The reported details replace the constructor placeholder, which is what the
                // whitelist checks later read.
                MiuraPaymentAccessory.this.mAccessoryDetails = accessoryDetails;
                // An UNKNOWN type from the device keeps the current type, so MIURA_SHUTTLE set in
                // the constructor survives.
                if (!AccessoryType.UNKNOWN.equals(accessoryType)) {
                    MiuraPaymentAccessory.this.mAccessoryType = accessoryType;
                }
                requestEncryptionStatus(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }

    final void requestEncryptionStatus(final SuccessFailureListener listener) {
        Log.d(TAG, "getting p2pe status");
        mSecurityModule.getEncryptionStatus(new EncryptionGetStatusListener() {
            @Override
            public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
                // Stored before registerStatusUpdates runs, so the later steps see the current
                // encryption state.
                mEncryptionDetails = encryptionDetails;
                Log.t(TAG, "encryption details generic=" + mEncryptionDetails.getGenericState() + " sred=" + mEncryptionDetails.getSredState() + " pin=" + mEncryptionDetails.getPinState());
                registerStatusUpdates(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }

    /**
     * Each register method hands a listener object to the matching attach call on the status
     * module.
     */
    final void registerStatusUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited status");
        mStatusModule.attachToAccessoryStatusUpdates(new MiuraPaymentAccessoryClosure13(this, listener));
    }

    final void registerBatteryStatusUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited battery state");
        mStatusModule.attachToBatteryStatusUpdates(new MiuraPaymentAccessoryClosure14(this, listener));
    }

    final void registerCardStatusUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited card event");
        mStatusModule.attachToCardStatusUpdates(new MiuraPaymentAccessoryClosure2(this, listener));
    }

    final void registerKeyPressUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited key status");
        mStatusModule.attachToKeyPressedUpdates(new MiuraPaymentAccessoryClosure3(this, listener));
    }

    final void registerPinUpdates(final SuccessFailureListener listener) {
        Log.d(TAG, "registering unsolicited pin event");
        mStatusModule.attachToPinUpdates(new MiuraPaymentAccessoryClosure4(this, listener));
    }

    /**
     * Maps device PIN events to PinInformation, with pinInProgress carrying state between calls.
     * Example: DIGITS_CHANGED, DIGITS_CHANGED, OK gives STARTED, UPDATED, COMPLETED. LAST_TRY and
     * INCORRECT leave the flag as it is, and any event not listed leaves the status null.
     */
    final PinInformation toPinInformation(final AccessoryPinEvent accessoryPinEvent, final int pinNumber) {
        PinInformationStatus status = null;
        switch (accessoryPinEvent) {
            case UNKNOWN:
            case DIGITS_CHANGED:
                // UNKNOWN is handled like a digit change, so the first event of either kind opens
                // the entry as STARTED.
                if (!pinInProgress) {
                    status = PinInformationStatus.STARTED;
                    pinInProgress = true;
                } else {
                    status = PinInformationStatus.UPDATED;
                }
                break;
            case LAST_TRY:
                status = PinInformationStatus.LAST_TRY;
                break;
            case OK:
                status = PinInformationStatus.COMPLETED;
                pinInProgress = false;
                break;
            case INCORRECT:
                status = PinInformationStatus.INCORRECT;
                break;
            // Entry completed or failed ends the entry but is reported as UPDATED, not COMPLETED;
            // only OK gives COMPLETED.
            case ENTRY_COMPLETED:
            case ENTRY_ERROR:
                pinInProgress = false;
                status = PinInformationStatus.UPDATED;
                break;
        }
        return new DefaultPinInformation(status, pinNumber);
    }

    final void showIdleScreenAfterSetup(final SuccessFailureListener listener) {
        Log.d(TAG, "finishing setup by setting idle screen");
        mDisplayModule.displayIdleScreen(new MiuraPaymentAccessoryClosure5(this, listener));
    }

    // -------------------------------------------------------------
    // HELPERS
    // -------------------------------------------------------------
    public static IccInformation extractIccInformationFromIccData(final ArrayList iccData) {
        // Each field is taken from the first TLV with its tag in the list, and a missing tag
        // leaves that field unset. The PAN is masked again with CardHelper before storing, while
        // the two online PIN block tags are stored as hex strings.
        final IccInformation result = new IccInformation();

        PrimitiveTlv primitive = TLVHelper.findFirstPrimitiveItemInArray(MaskedPan.tag, iccData);
        if (primitive != null) {
            result.setMaskedAccountNumber(CardHelper.maskAccountNumber(MaskedPan.fromTlv(primitive).getValueAsString()));
        }
        primitive = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, iccData);
        if (primitive != null) {
            result.setCardSequenceNumber(TagApplicationPrimaryAccountNumberSequenceNumber.wrap(primitive).getValueAsString());
        }
        primitive = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationExpiryDate.TAG_BYTES, iccData);
        if (primitive != null) {
            result.setExpirationDate(TagApplicationExpiryDate.wrap(primitive).getValueAsString());
        }
        primitive = TLVHelper.findFirstPrimitiveItemInArray(SredData.tagBytes, iccData);
        if (primitive != null) {
            result.setSredData(SredData.fromPrimitive(primitive).getValueAsString());
        }
        primitive = TLVHelper.findFirstPrimitiveItemInArray(SredKeySerialNumber.tagBytes, iccData);
        if (primitive != null) {
            result.setSredKSN(SredKeySerialNumber.fromPrimitive(primitive).getValueAsString());
        }
        primitive = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockPrimary.tag, iccData);
        if (primitive != null) {
            result.setPinData(ByteHelper.toHexShortString(primitive.getValue()));
        }
        primitive = TLVHelper.findFirstPrimitiveItemInArray(OnlinePinBlockSecondary.tag, iccData);
        if (primitive != null) {
            result.setPinKSN(ByteHelper.toHexShortString(primitive.getValue()));
        }

        // The extended cardholder name takes precedence; the plain name tag is read only when the
        // extended one is absent.
        String cardholderName = null;
        primitive = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderNameExtended.TAG_BYTES, iccData);
        if (primitive != null) {
            cardholderName = TagCardholderNameExtended.wrap(primitive).getValueAsString();
        }
        if (cardholderName == null) {
            primitive = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderName.TAG_BYTES, iccData);
            if (primitive != null) {
                cardholderName = TagCardholderName.wrap(primitive).getValueAsString();
            }
        }
        if (cardholderName != null) {
            result.setCardholderName(cardholderName);
        }
        return result;
    }

    /**
     * A missing verification status tag, or one that cannot be read, falls back to SIGNATURE.
     */
    public PaymentDetailsCustomerVerification extractCustomerVerificationFromIccData(final ArrayList iccData) {
        PrimitiveTlv tlv = TLVHelper.findFirstPrimitiveItemInArray(CardholderVerificationStatus.tag, iccData);
        if (tlv == null) {
            //if not provided, assume signature default
            return PaymentDetailsCustomerVerification.SIGNATURE;
        }
        CardholderVerificationStatus status = CardholderVerificationStatus.fromTlv(tlv);
        if (status == null) {
            //status could not be read, fall back to signature
            return PaymentDetailsCustomerVerification.SIGNATURE;
        }
        // NO_CVM maps to NONE, and the offline plaintext, offline enciphered and online enciphered
        // PIN methods map to PIN. Any other method stays UNKNOWN.
        PaymentDetailsCustomerVerification verification = PaymentDetailsCustomerVerification.UNKNOWN;
        switch (status.getVerificationMethod()) {
            case NO_CVM:
                verification = PaymentDetailsCustomerVerification.NONE;
                break;
            case UNKNOWN:
                verification = PaymentDetailsCustomerVerification.UNKNOWN;
                break;
            case OFFLINE_PIN_ENCIPHERED:
            case OFFLINE_PIN_PLAINTEXT:
            case ONLINE_PIN_ENCIPHERED:
                verification = PaymentDetailsCustomerVerification.PIN;
                break;
        }
        return verification;
    }
    
    /**
     * For NFC the detailed verification is derived by EmvHelper from the ICC data instead of from
     * the verification status tag.
     */
    public PaymentDetailsCustomerVerificationDetailed extractNfcCustomerVerificationDetailedFromIccData(final ArrayList iccData) {
        return EmvHelper.getCustomerVerificationDetailedFromArqc(iccData);
    }

    /**
     * Replaces the details as a whole, including the versions the whitelist checks compare
     * against.
     */
    public void setAccessoryDetails(final DefaultAccessoryDetails accessoryDetails) {
        mAccessoryDetails = accessoryDetails;
    }

    /**
     * Static access to the private notifyConnectionState for other classes in this package.
     */
    static void notifyConnectionState(MiuraPaymentAccessory accessory, AccessoryConnectionState state) {
        accessory.notifyConnectionState(state);
    }

    /**
     * Static access to the private failPending, so another class can fail the waiting connect
     * listener.
     */
    static void failPending(MiuraPaymentAccessory accessory, MposError error) {
        accessory.failPending(error);
    }
}
