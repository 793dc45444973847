/*
 * Runs the system operations of a VIPA payment accessory by queuing one-shot handlers on the
 * shared handler chain, each of which talks to the terminal through the shared accessory I/O. Each
 * handler callback here removes its own handler from the chain before it reports to the caller's
 * listener or starts the next step. Operations with several steps are linked through these
 * callbacks: device details and then battery state for information, select and then a date-time
 * command for initialization, and a settings update and then a file upload for configuration.
 * Software and firmware go straight to the upload module, and all results are reported against the
 * accessory held by the base class.
 */
package io.mpos.accessories.vipa.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.obfuscated.AccessoryTypeResolver;
import io.mpos.accessories.vipa.obfuscated.BatteryStateListener;
import io.mpos.accessories.vipa.obfuscated.BatteryStatusHandler;
import io.mpos.accessories.vipa.obfuscated.CommandFactory;
import io.mpos.accessories.vipa.obfuscated.EncryptionActivator;
import io.mpos.accessories.vipa.obfuscated.FileUploader;
import io.mpos.accessories.vipa.obfuscated.HandlerListener;
import io.mpos.accessories.vipa.obfuscated.OperationListener;
import io.mpos.accessories.vipa.obfuscated.ResultListener;
import io.mpos.accessories.vipa.obfuscated.TransactionDateTimeCommand;
import io.mpos.accessories.vipa.obfuscated.VipaAccessoryDetailsHandler;
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule;
import io.mpos.accessories.vipa.obfuscated.VipaConfigurationUpdater;
import io.mpos.accessories.vipa.obfuscated.VipaSelectHandler;
import io.mpos.accessories.vipa.obfuscated.VipaSingleCommandHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipaSystemModule extends AbstractSystemModule {

    /**
     * Sent as the decimal string "180" for both the numeric and the alphanumeric entry timeout
     * settings in setConfiguration.
     */
    private static final Integer ENTRY_TIMEOUT = 180;
    /**
     * Sent as the string "2" for the password last-character timeout setting.
     */
    private static final Integer PASSWORD_LAST_CHARACTER_TIMEOUT = 2;
    /**
     * Writes key/value settings to the terminal and must succeed before any configuration files
     * are uploaded.
     */
    private final VipaConfigurationUpdater configurationModule;
    /**
     * Chain on which every request of this module is queued as a one-shot handler; the callbacks
     * remove their handler from it again.
     */
    VipaAccessoryHandlerChain handlerChain;
    private VipaAccessoryIo accessoryIo;
    /**
     * Uploads file lists for software, firmware and configuration alike.
     */
    private EncryptionActivator softwareModule;

    public VipaSystemModule(PaymentAccessory paymentAccessory, VipaAccessoryHandlerChain handlerChain, VipaAccessoryIo accessoryIo) {
        super(paymentAccessory);
        this.handlerChain = handlerChain;
        this.accessoryIo = accessoryIo;
        // Each collaborator gets its own CommandFactory, but all of them wrap the same accessory
        // I/O.
        configurationModule = new VipaConfigurationUpdater(handlerChain, new CommandFactory(accessoryIo));
        softwareModule = new EncryptionActivator(handlerChain, new FileUploader(handlerChain, new CommandFactory(accessoryIo)), new CommandFactory(accessoryIo));
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        // First step of getInformation reads the device details. On success the model name selects
        // the accessory type and the battery step follows, so the listener is called only once,
        // either when both steps end or when one of them fails.
        VipaAccessoryDetailsHandler request = new VipaAccessoryDetailsHandler(accessoryIo, new ResultListener<AccessoryDetails>() {
            @Override
            public void onFailure(VipaCommandModule handler, MposError error) {
                handlerChain.removeHandler(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void onSuccess(VipaCommandModule handler, AccessoryDetails details) {
                handlerChain.removeHandler(handler);
                AccessoryType type = AccessoryTypeResolver.fromModelName(details.getModel());
                getBatteryInformation(listener, details, type);
            }
        });

        // The handler is queued once, and whichever callback fires takes it off the chain again.
        handlerChain.addOneShotHandler(request);
    }

    /**
     * Second step of getInformation. The details and type from the first step are carried through
     * unchanged, so that the listener gets them together with the outcome of the battery query.
     */
    void getBatteryInformation(final SystemGetInformationListener listener, final AccessoryDetails details, final AccessoryType type) {
        BatteryStatusHandler request = new BatteryStatusHandler(accessoryIo, new BatteryStateListener() {
            @Override
            public void onBatteryState(BatteryStatusHandler handler, AccessoryBatteryState o, int batteryLevel) {
                handlerChain.removeHandler(handler);
                // Battery level and state are stored on the accessory before success is reported,
                // so the listener already sees the updated values.
                paymentAccessory().setBatteryLevel(batteryLevel);
                paymentAccessory().setAccessoryBatteryState(o);
                listener.success(mAccessory, details, type);
            }

            @Override
            public void onConnected(BatteryStatusHandler handler) {
                handlerChain.removeHandler(handler);
                // no battery information available, report the details as they are
                listener.success(mAccessory, details, type);
            }

            @Override
            public void onFailure(BatteryStatusHandler handler, MposError error) {
                handlerChain.removeHandler(handler);
                // A battery failure fails the whole request, and the details that were already
                // read are not reported.
                listener.failure(mAccessory, error);
            }
        });

        handlerChain.addOneShotHandler(request);
    }

    /**
     * Reports an empty configuration set without sending anything to the terminal.
     */
    public void getConfiguration(SystemGetConfigurationListener listener) {
        listener.success( (VipaPaymentAccessory) mAccessory, Collections.emptySet());
    }

    /**
     * Runs in two steps: entry timeouts are written into the settings file, then the requested
     * files are uploaded by applyConfiguration. If the first step fails, the failure is reported
     * and no upload happens.
     */
    public void setConfiguration(final List<WhitelistAccessoryRequirement> configuration, final SystemSetConfigurationListener listener) {
        final VipaConfigurationUpdater.CompletionListener callback = new VipaConfigurationUpdater.CompletionListener() {
            @Override
            public void onSuccess() {
                applyConfiguration(configuration, listener);
            }

            @Override
            public void onFailure(MposError error) {
                listener.failure(mAccessory, error);
            }
        };

        // entry timeouts are written to the terminal before the configuration is applied
        Map<String, String> miscSettings = new HashMap<>();
        miscSettings.put("TIMEOUT_NUMERIC_ENTRY", ENTRY_TIMEOUT.toString());
        miscSettings.put("TIMEOUT_ALPHANUMERIC_ENTRY", ENTRY_TIMEOUT.toString());
        miscSettings.put("TIMEOUT_PASSWORD_LAST_CHARACTER", PASSWORD_LAST_CHARACTER_TIMEOUT.toString());
        // The accessory's fast-download flag is passed on to the updater.
        configurationModule.update("mapp.cfg", miscSettings, ((VipaPaymentAccessory) mAccessory).isFastFileDownloadAvailable(), callback);
    }

    public void setSoftware(final List<WhitelistAccessoryRequirement> software, final SystemSetSoftwareListener listener) {
        // The upload result's extraInfo is cast to Boolean before it is passed to the listener
        // together with the requested list.
        softwareModule.uploadFiles(software, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.success(mAccessory, software, (Boolean) extraInfo);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, software, mposError);
            }
        });
    }

    /**
     * Takes the same upload path as setSoftware; only the list reported back to the listener
     * differs.
     */
    public void setFirmware(final List<WhitelistAccessoryRequirement> firmware, final SystemSetSoftwareListener listener) {
        softwareModule.uploadFiles(firmware, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.success(mAccessory, firmware, (Boolean) extraInfo);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, firmware, mposError);
            }
        });
    }

    @Override
    public void initialize(final SystemInitializeListener listener) {
        // The select outcome decides the path. Success and failure both go on to the date-time
        // step, while onCompleted ends initialization with ACCESSORY_REQUIRES_UPDATE.
        VipaSelectHandler request = new VipaSelectHandler(accessoryIo, new HandlerListener() {
            @Override
            public void onSuccess(VipaSelectHandler handler) {
                handlerChain.removeHandler(handler);
                completeInitialization(listener);
            }

            @Override
            public void onCompleted(VipaSelectHandler handler) {
                handlerChain.removeHandler(handler);
                listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE));
            }

            @Override
            public void onFailure(VipaSelectHandler handler, MposError error) {
                handlerChain.removeHandler(handler);
                // A failed select is only logged as a warning and is not passed to the listener;
                // initialization carries on.
                Log.w("VipaSystemModule", "Enabling contactless module failed during connect, ignoring failure for now");
                completeInitialization(listener);
            }
        });

        handlerChain.addOneShotHandler(request);
    }

    /**
     * Final initialization step, which sends the date and time taken when this method runs to the
     * terminal. Its success or failure becomes the result of initialize.
     */
    void completeInitialization(final SystemInitializeListener listener) {
        VipaSingleCommandHandler request = new VipaSingleCommandHandler(new TransactionDateTimeCommand(new Date()), accessoryIo, new OperationListener() {
            @Override
            public void onSuccess(VipaCommandModule handler) {
                handlerChain.removeHandler(handler);
                listener.success(mAccessory);
            }

            @Override
            public void onFailure(VipaCommandModule handler, MposError error) {
                handlerChain.removeHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        handlerChain.addOneShotHandler(request);
    }

    public void restart(SystemRestartListener listener) {
    }

    /**
     * Upload step of setConfiguration, reached only after the settings update succeeded. Unlike
     * setSoftware, a failure here is reported without the file list.
     */
    private void applyConfiguration(final List<WhitelistAccessoryRequirement> configuration, final SystemSetConfigurationListener listener) {
        softwareModule.uploadFiles(configuration, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.success(mAccessory, configuration, (Boolean) extraInfo);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, mposError);
            }
        });
    }

    /**
     * Casts the base-class accessory, which holds only when the module was built with a
     * VipaPaymentAccessory; getConfiguration and setConfiguration rely on the same cast.
     */
    private VipaPaymentAccessory paymentAccessory() {
        return (VipaPaymentAccessory) mAccessory;
    }
}
