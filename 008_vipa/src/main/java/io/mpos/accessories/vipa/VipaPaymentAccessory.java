/*
 * Drives a VIPA payment terminal over a communication module, wiring one shared response
 * dispatcher and one packet I/O object into every module and component. Incoming bytes are
 * assembled into ISO block frames, and decoded responses are dispatched. When the link reports
 * CONNECTED, a chained setup runs: read device info, derive features, download the card app
 * configuration, set the language, download feature flags, initialize the system, attach card and
 * interaction listeners, then read display text. Each step starts the next from its callback.
 * Connect and disconnect results reach their caller through startListener and endListener, each
 * cleared once it fires.
 */
package io.mpos.accessories.vipa;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.vipa.modules.VipaCardProcessingModule;
import io.mpos.accessories.vipa.modules.VipaDisplayModule;
import io.mpos.accessories.vipa.modules.VipaInteractionModule;
import io.mpos.accessories.vipa.modules.VipaLogModule;
import io.mpos.accessories.vipa.modules.VipaSecurityModule;
import io.mpos.accessories.vipa.modules.VipaStatusModule;
import io.mpos.accessories.vipa.modules.VipaSystemModule;
import io.mpos.accessories.vipa.obfuscated.FileHexReadHandler;
import io.mpos.accessories.vipa.obfuscated.FileTransferHandler;
import io.mpos.accessories.vipa.obfuscated.MotoComponentDelegate;
import io.mpos.accessories.vipa.obfuscated.ParameterMap;
import io.mpos.accessories.vipa.obfuscated.RefundWorkflow;
import io.mpos.accessories.vipa.obfuscated.ResponseMatcher;
import io.mpos.accessories.vipa.obfuscated.ResponseMatcher2;
import io.mpos.accessories.vipa.obfuscated.ApduChunker;
import io.mpos.accessories.vipa.obfuscated.CommandFactory;
import io.mpos.accessories.vipa.obfuscated.TippingComponent;
import io.mpos.accessories.vipa.obfuscated.TippingFlow;
import io.mpos.accessories.vipa.obfuscated.VipaBarcodeComponent;
import io.mpos.accessories.vipa.obfuscated.VipaDisplayUpdater;
import io.mpos.accessories.vipa.obfuscated.VipaInteractionComponent;
import io.mpos.accessories.vipa.obfuscated.VipaMessageHandler;
import io.mpos.accessories.vipa.obfuscated.VipaResponse;
import io.mpos.accessories.vipa.util.AccessoryWhitelistValidator;
import io.mpos.accessories.vipa.util.IdleScreenAborter;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.accessories.vipa.util.TerminalFeatures;
import io.mpos.accessories.vipa.util.VipaSoftwareVersion;
import io.mpos.accessories.vipa.util.WhitelistFileChecker;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.LanguageSwitchListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.mpivipa.MpiVipaChainedMessageReader;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.specs.helper.IsoBlockFrameReader;
import io.mpos.specs.helper.TagLogHelper;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Fills every module field inherited from AbstractPaymentAccessory in the constructor.
 * CardPresenceState is met by setCardPresent, which only records the flag.
 */
public class VipaPaymentAccessory extends AbstractPaymentAccessory implements CardPresenceState {

    private static final String TAG = "VipaPaymentAccessory";

    /**
     * Shared by every module and component built in the constructor, and handleQueuedData passes
     * every decoded response into it.
     */
    final VipaAccessoryHandlerChain messageDispatcher;
    /**
     * Outgoing path built on this accessory and an ApduChunker. Modules, components, file handlers
     * and tipping message handlers all send through this one instance.
     */
    private final VipaAccessoryIo packetHandler;
    private final WhitelistFileChecker configurationLoader;
    private final VipaDisplayUpdater cardEventPublisher;
    private final IsoBlockFrameReader blockFrameReader;
    private final MpiVipaChainedMessageReader chainedMessageReader;
    private final AccessoryWhitelistValidator updateChecker;
    private final VipaBarcodeComponent barcodeScannerComponent;
    private final VipaInteractionComponent interactionComponent;
    private final MotoComponentDelegate motoComponent;
    private final TippingComponent tippingComponent;
    private final AbstractDisplayModule displayModule;
    /**
     * Pending completion for startConnection. It is non-null only until completeStart first runs.
     */
    private SuccessFailureListener startListener;
    /**
     * Pending completion for endConnection. While it is set, a DISCONNECTED state finishes the
     * disconnect instead of failing a connect.
     */
    private SuccessFailureListener endListener;

    /**
     * Minimum software versions compared against the reported software version. The SCA second-tap
     * and fast-download thresholds share one value.
     */
    private static final VipaSoftwareVersion minYellowKeyVersion = new VipaSoftwareVersion("6.6.1.3");
    private static final VipaSoftwareVersion minScaSecondTapVersion = new VipaSoftwareVersion("6.6.1.16");
    private static final VipaSoftwareVersion minFastDownloadVersion = new VipaSoftwareVersion("6.6.1.16");

    /**
     * Written by the download callback during setup, either parsed or empty. It is null before
     * that, so getCardAppConfiguration, isLanguageSwitchSupported and getRefundType are meant to
     * run after that step.
     */
    ParameterMap cardAppConfiguration;
    /**
     * Set by the features callback. While it is null, isTerminalFeatureEnabled reports false for
     * every feature.
     */
    TerminalFeatures terminalFeatures;

    public VipaPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);

        blockFrameReader = new IsoBlockFrameReader();
        chainedMessageReader = new MpiVipaChainedMessageReader();

        // The dispatcher and packet handler are created before everything else because the loader,
        // components, modules and tipping flow all take them as constructor arguments.
        messageDispatcher = new VipaAccessoryHandlerChain(new ResponseMatcher(new ResponseMatcher2()));
        packetHandler = new VipaAccessoryIo(this, new ApduChunker());
        configurationLoader = new WhitelistFileChecker(messageDispatcher, new CommandFactory(packetHandler));

        cardEventPublisher = new VipaDisplayUpdater(this, BusProvider.getInstance());
        updateChecker = new AccessoryWhitelistValidator();

        barcodeScannerComponent = new VipaBarcodeComponent(packetHandler, messageDispatcher, Task.BACKGROUND_EXECUTOR);
        interactionComponent = new VipaInteractionComponent(packetHandler, messageDispatcher);
        motoComponent = new MotoComponentDelegate(interactionComponent);

        mAccessoryFamily = AccessoryFamily.VERIFONE_VIPA;
        // Placeholder details with all fields null until getInformation replaces them during
        // setup. Version checks read whichever details are current.
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);
        mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY);
        // Base feature set. updatePaymentAccessoryFeatures later adds battery and
        // version-dependent flags to this same mutable EnumSet.
        mPaymentAccessoryFeatures = EnumSet.of(
                PaymentAccessoryFeatures.MAGNETIC_STRIPE,
                PaymentAccessoryFeatures.ICC,
                PaymentAccessoryFeatures.NFC,
                PaymentAccessoryFeatures.EMV_KERNEL,
                PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.KEYPAD,
                PaymentAccessoryFeatures.DISPLAY,
                PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN,
                PaymentAccessoryFeatures.REFUND,
                PaymentAccessoryFeatures.SCA_ONLINE_PIN_SUPPORT);
        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_LOADING;

        mSystemModule = new VipaSystemModule(this, messageDispatcher, packetHandler);
        mDisplayModule = displayModule = new VipaDisplayModule(this, messageDispatcher, packetHandler);
        mCardProcessingModule = new VipaCardProcessingModule(this, messageDispatcher, packetHandler);
        mSecurityModule = new VipaSecurityModule(this, messageDispatcher, packetHandler);
        mInteractionModule = new VipaInteractionModule(this, messageDispatcher, packetHandler);
        mStatusModule = new VipaStatusModule(this, messageDispatcher, packetHandler);
        mLogModule = new VipaLogModule(this, messageDispatcher, packetHandler);

        // The lambda gives the tipping flow a factory that wraps each of its requests in a
        // VipaMessageHandler sending through packetHandler.
        TippingFlow tippingFlow = new TippingFlow(messageDispatcher, (s, map, callback) -> new VipaMessageHandler(s, map, packetHandler, callback));
        IdleScreenAborter idleScreenAborter = new IdleScreenAborter(packetHandler, messageDispatcher, displayModule);
        tippingComponent = new TippingComponent(tippingFlow, displayModule, idleScreenAborter);

        // SRED and PIN start as NOT_INITIALIZED and become READY only when initializeSystem
        // succeeds. The third state starts as NOT_AVAILABLE and is not changed in this class.
        mEncryptionDetails = new EncryptionDetails(EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_AVAILABLE);
        mTypeProvidedByAccessory = true;
    }

    public void resetModules() {
        // Clears handlers registered as one-shot on the shared dispatcher, the kind
        // loadDisplayText adds for the display text read.
        messageDispatcher.removeOneShotHandlers();
    }

    /**
     * Blocks the calling thread until the loader answers: success yields false (requirements met),
     * failure yields true (update needed). With no required configuration it returns false without
     * contacting the device.
     */
    public boolean configurationUpdateRequired(WhitelistAccessory accessoryWhitelistOption) {
        if (accessoryWhitelistOption.getRequiredConfiguration() == null) {
            return false;
        }
        // The one-element array lets the anonymous listener hand its answer out, and the latch
        // keeps the caller waiting until one callback has counted down.
        CountDownLatch latch = new CountDownLatch(1);
        final boolean[] updateRequired = new boolean[1];
        configurationLoader.checkRequirements(accessoryWhitelistOption.getRequiredConfiguration(), new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                updateRequired[0] = false;
                latch.countDown();
            }

            @Override
            public void onFailure(MposError mposError) {
                updateRequired[0] = true;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag and answers false, because no result arrived.
            Thread.currentThread().interrupt();
            return false;
        }
        return updateRequired[0];
    }

    public boolean softwareUpdateRequired(final WhitelistAccessory accessoryWhitelistOption) {
        // Passes the current details and the whitelist's required software to the validator and
        // returns its answer unchanged, so the result depends on details loaded during setup.
        return updateChecker.isSoftwareVersionValid(mAccessoryDetails, accessoryWhitelistOption.getRequiredSoftware());
    }

    public boolean firmwareUpdateRequired(final WhitelistAccessory accessoryWhitelistOption) {
        // Same pattern as softwareUpdateRequired, using the OS version check against the required
        // firmware.
        return updateChecker.isOsVersionValid(mAccessoryDetails, accessoryWhitelistOption.getRequiredFirmware());
    }

    protected void startConnection(SuccessFailureListener listener) {
        // Connect success is ignored here because the start listener completes only after the
        // setup chain run by connectionStateChanged(CONNECTED). Only an immediate connect failure
        // completes it from this method.
        startListener = listener;
        mCommunicationModule.connect(this, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object success) {}
            @Override
            public void onFailure(MposError error) {
                completeStart(null, error);
            }
        });
    }

    protected void endConnection(SuccessFailureListener listener) {
        endListener = listener;
        displayModule.cancelDisplayIdleScreenAfterTimeout();
        mCommunicationModule.disconnect(new SuccessFailureListener() {
            @Override
            public void onSuccess(Object success) {
                // The disconnect may also complete through a DISCONNECTED state. Whichever arrives
                // first clears endListener, so the second is ignored.
                completeEnd(success, null);
            }

            @Override
            public void onFailure(MposError error) {
                completeEnd(null, error);
            }
        });
    }

    @Override
    public void connectionStateChanged(final AccessoryConnectionState newState) {
        // On CONNECTED the base class learns of the new state only after setup succeeds, so its
        // listeners never see a connected accessory that is still half set up.
        switch (newState) {
            case CONNECTED:
                SuccessFailureListener completion = new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object success) {
                        mCommunicationModule.accessorySetupCompleted();
                        // VipaPaymentAccessory.super is required because a plain super inside the
                        // anonymous listener would refer to the listener's own superclass.
                        VipaPaymentAccessory.super.connectionStateChanged(newState);
                        completeStart(success, null);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        completeStart(null, error);
                    }
                };
                Log.i(TAG, "setting up device after reconnect");
                // The $10 callback stores the device info and hands completion on through every
                // later setup step.
                mSystemModule.getInformation(new VipaPaymentAccessory$10(this, completion));
                return;
            case DISCONNECTED:
                internal_notifyFullyDisconnected();
                // A pending disconnect is finished here, and the return skips the
                // unavailable-state handling below.
                if (endListener != null) {
                    completeEnd(null, null);
                    return;
                }
                // Otherwise a pending connect fails; completeStart does nothing if none is
                // pending. Control then falls through to the shared handling below.
                completeStart(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory was disconnected while trying to connect to it"));
                // continues with the common handling of unavailable states
            case CONNECTED_BUT_UNAVAILABLE:
            case CONFIGURING_COMMUNICATION_LINK:
            case UNKNOWN:
                // The dispatcher is told of the link loss before the base class publishes the new
                // state.
                messageDispatcher.handleDisconnect();
                super.connectionStateChanged(newState);
                break;
            default:
                break;
        }
    }

    public ParameterMap getCardAppConfiguration() {
        return cardAppConfiguration;
    }

    private void completeStart(Object success, MposError error) {
        // Clearing the field before calling out makes completion happen once. For example, a
        // connect error followed by a DISCONNECTED state finds null the second time and returns.
        if (startListener == null) {
            return;
        }
        SuccessFailureListener listener = startListener;
        startListener = null;
        if (error == null) {
            listener.onSuccess(success);
        } else {
            listener.onFailure(error);
        }
    }

    private void completeEnd(Object success, MposError error) {
        if (endListener == null) {
            return;
        }
        SuccessFailureListener listener = endListener;
        endListener = null;
        if (error == null) {
            // On a successful disconnect, the barcode component is notified before the caller.
            barcodeScannerComponent.onDisconnected();
            listener.onSuccess(success);
        } else {
            listener.onFailure(error);
        }
    }

    protected void handleQueuedData() {
        byte[] data = getCurrentQueuedData();

        try {
            // New bytes go to the frame reader first. A parse error is only logged, and any frames
            // already complete are still drained by the loop.
            blockFrameReader.process(data);
        } catch (Exception e) {
            Log.e(TAG, "FrameReader can't process data", e);
        }
        // Each complete block frame goes through the chained reader. A null result or an exception
        // dispatches nothing for that frame, and the loop continues with the next.
        while (blockFrameReader.hasCompleteFrame()) {
            IsoBlockFrame frame = blockFrameReader.getNextFrame();
            IsoBlockFrame deliveredFrame = null;

            try {
                deliveredFrame = chainedMessageReader.process(frame);
            } catch (Exception e) {
                Log.e(TAG, "FrameReader can't process frame", e);
            }
            if (deliveredFrame != null) {
                VipaResponse response = VipaResponse.fromFrame(deliveredFrame);
                String logMessage = "got VIPA response: " + response;
                response.serialize();
                TagLogHelper.logFullTlv(TAG, response.getTlv());
                messageDispatcher.dispatchResponse(response);
            }
        }
    }

    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type) {
        switch (type) {
            case BARCODE_SCANNER:
                return barcodeScannerComponent;
            case INTERACTION:
                return interactionComponent;
            case MOTO:
                return motoComponent;
            case TIPPING:
                // Tipping is offered only on a P400 whose loaded feature flags enable the UI
                // changes feature. For example, a VX820 with the flag on, or a P400 before
                // features load, gets null.
                boolean enabled = isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021);
                boolean isP400 = (mAccessoryType == AccessoryType.VERIFONE_P400_VIPA);
                if (isP400 && enabled) {
                    return tippingComponent;
                } else {
                    return null;
                }
        }
        // BARCODE_SCANNER, INTERACTION and MOTO have fixed components; any other type gets null.
        return null;
    }

    @Override
    public void setCardPresent(boolean cardPresent) {
        mCardPresent = cardPresent;
    }

    public void setAccessoryDetails(AccessoryDetails details) {
        mAccessoryDetails = details;
    }

    public void updatePaymentAccessoryFeatures() {
        boolean hasBuiltInBattery;
        // Only the P400 and VX820 types count as battery-less; every other type, including
        // UNKNOWN, is treated as having a battery.
        switch (mAccessoryType) {
            case VERIFONE_P400_VIPA:
            case VERIFONE_VX820_VIPA:
                hasBuiltInBattery = false;
                break;
            default:
                hasBuiltInBattery = true;
        }
        // Flags are only added here, never removed, so a flag added on one connection stays in the
        // set afterwards.
        if (!hasBuiltInBattery) {
            Log.i(TAG, "device has no built in battery");
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.NO_BATTERY);
        }
        VipaSoftwareVersion swVersion = new VipaSoftwareVersion(mAccessoryDetails.getSoftwareVersion());
        if (swVersion.isGreaterThanOrEqualTo(minYellowKeyVersion)) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.YELLOW_KEY_ON_NFC);
        }
        if (swVersion.isGreaterThanOrEqualTo(minScaSecondTapVersion)) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }
    }

    public boolean hasBattery() {
        // Derived from the NO_BATTERY flag, so it answers true until
        // updatePaymentAccessoryFeatures has run for a battery-less type.
        return !mPaymentAccessoryFeatures.contains(PaymentAccessoryFeatures.NO_BATTERY);
    }

    public boolean isFastFileDownloadAvailable() {
        // Parsed from the current details on every call, so it follows the latest getInformation
        // result.
        VipaSoftwareVersion swVersion = new VipaSoftwareVersion(mAccessoryDetails.getSoftwareVersion());
        return swVersion.isGreaterThanOrEqualTo(minFastDownloadVersion);
    }

    public boolean isTerminalFeatureEnabled(TerminalFeature feature) {
        return (terminalFeatures != null && terminalFeatures.isEnabled(feature));
    }

    final void loadCardAppConfiguration(final SuccessFailureListener listener) {
        FileTransferHandler editor = new FileTransferHandler(new CommandFactory(packetHandler), messageDispatcher);
        // A new transfer handler is built per download. The fast mode depends on the software
        // version, and the $11 callback continues setup on both outcomes.
        editor.selectAndDownload("I:1/cardapp.cfg", isFastFileDownloadAvailable(), new VipaPaymentAccessory$11(this, listener));
    }

    /**
     * Used when the configuration download fails, so later readers get an object instead of null.
     */
    public void setEmptyConfiguration() { cardAppConfiguration = new ParameterMap(); }

    final void switchLanguage(final SuccessFailureListener listener) {
        // Both outcomes go on to the features download, so a rejected language switch never stops
        // setup.
        LanguageSwitchListener lang_listener = new LanguageSwitchListener() {
            @Override
            public void onOperationSuccess(Accessory accessory, Locale sentLanguage) {
                loadFeaturesFile(listener);
            }

            @Override
            public void onOperationFailure(Accessory accessory, MposError error) {
                loadFeaturesFile(listener);
            }
        };
        Locale desiredLanguage = getLocale();
        // If the configuration does not list the desired language, English is requested instead.
        if (!isLanguageSwitchSupported(desiredLanguage)) {
            desiredLanguage = Locale.ENGLISH;
        }
        displayModule.setTerminalLanguage(desiredLanguage, lang_listener);
    }

    private void loadFeaturesFile(final SuccessFailureListener listener) {
        FileTransferHandler editor = new FileTransferHandler(new CommandFactory(packetHandler), messageDispatcher);
        // Same download pattern as the card app configuration. The $13 callback continues with
        // initializeSystem whatever the outcome.
        editor.selectAndDownload("I:1/features.json", isFastFileDownloadAvailable(), new VipaPaymentAccessory$13(this, listener));
    }

    final void initializeSystem(final SuccessFailureListener listener) {
        mSystemModule.initialize(new SystemInitializeListener() {
            @Override
            public void success(Accessory accessory) {
                // SRED and PIN become READY only on this path. The update-required path continues
                // setup with both states left as they were.
                mEncryptionDetails.setSredState(EncryptionDetailsState.READY);
                mEncryptionDetails.setPinState(EncryptionDetailsState.READY);
                attachCardStatusListener(listener);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                // setup continues even when the accessory reports that it requires an update
                if (mposError.getErrorType() == ErrorType.ACCESSORY_REQUIRES_UPDATE) {
                    attachCardStatusListener(listener);
                } else {
                    listener.onFailure(mposError);
                }
            }
        });
    }

    private void attachCardStatusListener(final SuccessFailureListener listener) {
        mStatusModule.attachToCardStatusUpdates(new AccessoryCardStatusUpdateListener() {
            @Override
            public void success(Accessory accessor, AccessoryCardEvent status) { attachInteractionListener(listener); }

            @Override
            public void failure(Accessory accessor, MposError mposError) {
                listener.onFailure(mposError);
            }

            // A card status update arriving while the listener is being attached ends setup with
            // INTERNAL_INCONSISTENCY.
            public void update(Accessory accessor, AccessoryCardEvent status) {
                listener.onFailure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY));
            }
        });
    }

    private void attachInteractionListener(final SuccessFailureListener listener) {
        mStatusModule.attachToInteractionEventsUpdates(new AccessoryInteractionUpdateEventListener() {
            @Override
            public void success(Accessory accessor) { loadDisplayText(listener); }

            public void failure(Accessory accessor, MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void update(Accessory accessory, AccessoryInteractionUpdateEvent event, int pinEntryDisplayRemaining) {
                // The app selection screen gets its own waiting display; every other event updates
                // the PIN display with the remaining count.
                if (event == AccessoryInteractionUpdateEvent.APP_SELECTION_SCREEN) {
                    cardEventPublisher.showWaitingForSelection();
                } else {
                    cardEventPublisher.updatePinDisplay(event, pinEntryDisplayRemaining);
                }
            }
        });
    }

    private void loadDisplayText(final SuccessFailureListener listener) {
        // The handler reads the display text file via the shared dispatcher.
        // VipaPaymentAccessoryClosure4 receives the result together with the setup listener.
        FileHexReadHandler handler = new FileHexReadHandler(packetHandler, "I:15/www/display_text.html", new VipaPaymentAccessoryClosure4(this, listener));
        messageDispatcher.addOneShotHandler(handler);
    }

    final void showIdleScreen(final SuccessFailureListener listener) {
        // Adapts the display callback to a SuccessFailureListener, passing null as the success
        // value.
        displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(final Accessory accessory) {
                listener.onSuccess(null);
            }

            @Override
            public void failure(final Accessory accessory, final MposError mposError) {
                listener.onFailure(mposError);
            }
        });
    }

    @Override
    public void displayText(DisplayHtmlData data, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        displayModule.displayText(data, listener);
    }

    public boolean isLanguageSwitchSupported(Locale locale) {
        // Only language codes are compared, so en_US matches a listed en_GB entry. The card app
        // configuration must already be set, as it is once the download step has run.
        for (Locale supportedLocale : getCardAppConfiguration().getPwSupportedLocales()) {
            if (supportedLocale.getLanguage().equals(locale.getLanguage())) {
                return true;
            }
        }

        return false;
    }

    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        // Returns a new list on each call, holding two 2-byte ASCII codes: '7','0' and '1','A'.
        return Arrays.asList(new byte[]{'7', '0'} , new byte[]{'1', 'A'});
    }

    public RefundWorkflow.RefundType getRefundType() {
        // The configuration flag selects the full workflow when set and the simplified one
        // otherwise. Like the language check, this needs cardAppConfiguration to be set.
        return getCardAppConfiguration().isPwFullRefundTransaction() ?
                RefundWorkflow.RefundType.FULL_TRANSACTION_WORKFLOW : RefundWorkflow.RefundType.SIMPLIFIED_WORKFLOW;
    }
}
