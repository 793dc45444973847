/*
 * Drives system-level operations on a Miura payment accessory: reading device details, reading
 * configuration, uploading configuration, software or firmware files, restarting and initializing.
 * Every operation is a chain of handler objects run one after another. A method builds a handler
 * with callbacks and registers it through addAndSetupChainHandler; each callback first removes its
 * own handler, then either starts the next step or reports to the caller's listener. Information
 * is read as system info, then battery, then, on newer software, extended device info;
 * configuration is read as base items, then EMV kernel hash items, then extended items, merged
 * into one set. Uploads go through a MiuraFileUploader and are followed by a device reset, and
 * initialization runs a conditional abort before the system clock step.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraAccessorySoftwareVersion;
import io.mpos.accessories.miura.MiuraFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryBatteryStatusListener;
import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.ConditionalAbortCommand;
import io.mpos.accessories.miura.obfuscated.ConfigurationListener;
import io.mpos.accessories.miura.obfuscated.ConfigurationReadListener;
import io.mpos.accessories.miura.obfuscated.EmvKernelHashHandler;
import io.mpos.accessories.miura.obfuscated.MiuraBatteryStatusChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraConfigurationChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraDeviceInfoChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraExtendedConfigurationChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResetChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.accessories.miura.obfuscated.MiuraSystemClockChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraSystemInfoChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module for reading system related information and setting software, firmware and configuration.
 */
public class MiuraSystemModule extends AbstractSystemModule {
    /**
     * Uploader for the most recent upload; each call to uploadFilesWithPrompt replaces it with a
     * new instance, so a second upload started before the first finishes overwrites the reference
     * to the first.
     */
    private MiuraFileUploader updateHandler;

    /**
     * Constructs a new MiuraSystemModule.
     *
     * @param accessory The PaymentAccessory instance this module is running on.
     */
    public MiuraSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Casts the accessory given to the constructor; every operation here depends on it being a
     * MiuraPaymentAccessory, otherwise the cast throws ClassCastException.
     */
    final MiuraPaymentAccessory getMiuraAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    /**
     * Retrieves system details, including the device serial and version numbers.
     */
    @Override
    public void getInformation(final SystemGetInformationListener systemGetInformationListener) {
        // Step one of three: reads the system info map, builds the details from it, then hands off
        // to readBatteryState; battery state and extended info are read only if this step
        // succeeds.
        final MiuraSystemInfoChainHandler sysInfoHandler = new MiuraSystemInfoChainHandler(getMiuraAccessory(), new ConfigurationReadListener() {
            @Override
            public void onConfigurationRead(MiuraSystemInfoChainHandler handler, Map configurationData) {
                String serial = (String) configurationData.get("serialNumber");
                // Short serials are left-padded: for "12345" the concatenation is
                // "00000000012345", and substring(5) drops as many leading characters as the
                // serial has, giving "000012345"; serials of nine or more characters are kept
                // unchanged.
                if (serial.length() < 9) {
                    serial = ("000000000" + serial).substring(serial.length());
                } // pad with zeros to nine digits

                // The map values fill the details as hardware version from osVersion, software
                // version from mpiVersion and alternate hardware version from deviceType;
                // checkExtendedDeviceInfo later compares the mpiVersion value.
                String hardwareVersion = (String) configurationData.get("osVersion");
                String softwareVersion = (String) configurationData.get("mpiVersion");
                String alternateHardwareVersion = (String) configurationData.get("deviceType");

                AccessoryDetails accessoryDetails = new DefaultAccessoryDetails(serial, hardwareVersion, softwareVersion, alternateHardwareVersion);

                // The finished handler is removed before the next one is added, so only one
                // handler of this chain is registered at a time.
                getMiuraAccessory().removeChainHandler(handler);
                readBatteryState(systemGetInformationListener, accessoryDetails);

            }

            @Override
            public void onError(MiuraSystemInfoChainHandler handler, MposError mposError) {
                // On failure the chain stops here; no battery state or extended info is read, and
                // the details built so far are discarded.
                getMiuraAccessory().removeChainHandler(handler);
                systemGetInformationListener.failure(mAccessory, mposError);
            }

        });
        // Nothing runs until the handler is registered; the result arrives through the callbacks
        // above rather than as a return value.
        getMiuraAccessory().addAndSetupChainHandler(sysInfoHandler);
    }

    /**
     * Step two: reads battery level and state and stores both on the accessory, where they stay
     * set even if the following extended info step fails.
     */
    private void readBatteryState(final SystemGetInformationListener systemGetInformationListener, final AccessoryDetails details) {

        final MiuraBatteryStatusChainHandler batteryStatusChainHandler = new MiuraBatteryStatusChainHandler(getMiuraAccessory(), new AccessoryBatteryStatusListener() {

            @Override
            public void onBatteryStateChanged(MiuraBatteryStatusChainHandler handler, int batteryLevel, AccessoryBatteryState accessoryBatteryState) {
                getMiuraAccessory().removeChainHandler(handler);
                getMiuraAccessory().setBatteryLevel(batteryLevel);
                getMiuraAccessory().setAccessoryBatteryState(accessoryBatteryState);

                checkExtendedDeviceInfo(systemGetInformationListener, details);

            }

            @Override
            public void onError(MiuraBatteryStatusChainHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                systemGetInformationListener.failure(mAccessory, mposError);
            }

        });
        getMiuraAccessory().addAndSetupChainHandler(batteryStatusChainHandler);

    }

    /**
     * Step three: when the MPI software version from step one is lower than
     * MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO, the chain ends with
     * AccessoryType.UNKNOWN; otherwise a device info query supplies a serial number and the
     * accessory type.
     */
    private void checkExtendedDeviceInfo(final SystemGetInformationListener systemGetInformationListener, final AccessoryDetails details) {
        MiuraAccessorySoftwareVersion currentSoftwareVersion = new MiuraAccessorySoftwareVersion(details.getSoftwareVersion());
        final String extendedDeviceInfoSoftwareVersion = MiuraPaymentAccessory.MPI_VERSION_EXTENDED_DEVICE_INFO;
        if (currentSoftwareVersion.isLowerThan(extendedDeviceInfoSoftwareVersion)) {
            String message = "extended device info=" + extendedDeviceInfoSoftwareVersion + " current=" + details.getSoftwareVersion() + " not available. we are done.";
            systemGetInformationListener.success(mAccessory, details, AccessoryType.UNKNOWN);
        } else {
            String message = "extended device info=" + extendedDeviceInfoSoftwareVersion + " current=" + details.getSoftwareVersion() + " available. getting extended info.";
            final MiuraDeviceInfoChainHandler miuraDeviceInfoChainHandler = new MiuraDeviceInfoChainHandler(getMiuraAccessory(),
                    GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((miuraResponseHandler, result) -> {
                        getMiuraAccessory().removeChainHandler((MiuraResponseHandler) miuraResponseHandler);
                        // The result is read as a pair: first an optional serial number string,
                        // second the AccessoryType passed on to success.
                        TwoValueHolder stringAccessoryTypeTwoValueHolder = (TwoValueHolder) result;
                        // A non-null serial from this query overwrites the one from step one, but
                        // only when the details object is a DefaultAccessoryDetails; unlike step
                        // one, no zero padding is applied to it. Otherwise the padded serial from
                        // step one is kept.
                        if (stringAccessoryTypeTwoValueHolder.getFirst() != null) {
                            if (details instanceof DefaultAccessoryDetails) {
                                ((DefaultAccessoryDetails) details).setSerialNumber((String) stringAccessoryTypeTwoValueHolder.getFirst());
                            }
                        }
                        // The type is passed through as given, so a null second value reaches the
                        // listener as null.
                        systemGetInformationListener.success(mAccessory, details, (AccessoryType) stringAccessoryTypeTwoValueHolder.getSecond());
                    }, (handler, mposError) -> {
                        getMiuraAccessory().removeChainHandler((MiuraResponseHandler) handler);
                        systemGetInformationListener.failure(mAccessory, mposError);
                    }));
            getMiuraAccessory().addAndSetupChainHandler(miuraDeviceInfoChainHandler);
        }
    }

    /**
     * Retrieves the hardware configuration.
     */
    public void getConfiguration(SystemGetConfigurationListener getConfigurationListener) {
        // Reads configuration in three chained requests: this base request, then the EMV kernel
        // hash in readConfigurationItems, then extended configuration; the caller's listener is
        // called only at the end or on the first error.
        final MiuraConfigurationChainHandler miuraConfigurationChainHandler = new MiuraConfigurationChainHandler(getMiuraAccessory(), new ConfigurationListener() {
            @Override
            public void onConfigurationItems(final MiuraResponseHandler handler, final Set<ConfigurationItem> configurationItems) {
                getMiuraAccessory().removeChainHandler(handler);
                readConfigurationItems(configurationItems, getConfigurationListener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                getConfigurationListener.failure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(miuraConfigurationChainHandler);
    }

    private void readConfigurationItems(final Set<ConfigurationItem> configurationItems, final SystemGetConfigurationListener getConfigurationListener) {

        // The base items from the first request are captured here and added into the set delivered
        // by this handler, so the result holds both; items the set considers equal are kept once.
        EmvKernelHashHandler handler = new EmvKernelHashHandler(getMiuraAccessory(), new ConfigurationListener() {
            @Override
            public void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> items) {
                getMiuraAccessory().removeChainHandler(handler);
                // addAll changes the set this handler delivered, and that set then carries the
                // merged items on to the next step.
                items.addAll(configurationItems);
                readExtendedConfiguration(items, getConfigurationListener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                getConfigurationListener.failure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);

    }

    private void readExtendedConfiguration(final Set<ConfigurationItem> configurationItems, final SystemGetConfigurationListener getConfigurationListener) {

        // Last step: merges everything read so far into this handler's set and reports it; an
        // error here discards the items already read.
        MiuraExtendedConfigurationChainHandler handler = new MiuraExtendedConfigurationChainHandler(getMiuraAccessory(), new ConfigurationListener() {
            @Override
            public void onConfigurationItems(MiuraResponseHandler handler, Set<ConfigurationItem> items) {
                getMiuraAccessory().removeChainHandler(handler);
                items.addAll(configurationItems);
                getConfigurationListener.success(getMiuraAccessory(), items);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                getConfigurationListener.failure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(handler);

    }

    /**
     * Sets the hardware configuration.
     *
     * @param configurationItems         The configuration items to upload.
     */
    public void setConfiguration(final List<WhitelistAccessoryRequirement> configurationItems, final SystemSetConfigurationListener systemSetConfigurationListener) {

        // Uploads the files first and resets the device only after the upload succeeds; success is
        // reported only once the reset completes.
        uploadFilesWithPrompt(configurationItems, LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE, new SuccessFailureListener() {

            @Override
            public void onSuccess(Object object) {
                MiuraResetChainHandler miuraResetChainHandler = new MiuraResetChainHandler(getMiuraAccessory(), new CompletionListener() {
                    @Override
                    public void onCompleted(MiuraResponseHandler handler) {
                        getMiuraAccessory().removeChainHandler(handler);
                        systemSetConfigurationListener.success(mAccessory, configurationItems, true);
                    }

                    @Override
                    public void onError(MiuraResponseHandler handler, MposError mposError) {
                        getMiuraAccessory().removeChainHandler(handler);
                        systemSetConfigurationListener.failure(mAccessory, mposError);
                    }
                });
                getMiuraAccessory().addAndSetupChainHandler(miuraResetChainHandler);
            }

            @Override
            public void onFailure(MposError mposError) {
                // The uploader's error is replaced by a generic ACCESSORY_ERROR here, whereas
                // startSoftwareUpdate forwards the uploader's own error.
                systemSetConfigurationListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }

        });

    }

    /**
     * Sets the payment software on the accessory device.
     *
     * @param softwareItems         The software items to upload.
     */
    public void setSoftware(List<WhitelistAccessoryRequirement> softwareItems, SystemSetSoftwareListener systemSetSoftwareListener) {
        // Software and firmware share one flow and differ only in the prompt shown on the device.
        startSoftwareUpdate(softwareItems, LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE, systemSetSoftwareListener);
    }

    /**
     * Sets the firmware on the accessory device.
     *
     * @param firmwareItems         The firmware items to upload.
     */
    public void setFirmware(List<WhitelistAccessoryRequirement> firmwareItems, final SystemSetSoftwareListener systemSetSoftwareListener) {
        startSoftwareUpdate(firmwareItems, LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE, systemSetSoftwareListener);
    }

    /**
     * Upload followed by reset; both an upload failure and a reset failure report the requirement
     * list together with the error.
     */
    private void startSoftwareUpdate(final List<WhitelistAccessoryRequirement> requirements, LocalizationPrompt localizationPrompt, final SystemSetSoftwareListener listener) {
        uploadFilesWithPrompt(requirements, localizationPrompt, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object object) {
                MiuraResetChainHandler miuraResetChainHandler = new MiuraResetChainHandler(getMiuraAccessory(), new CompletionListener() {
                    @Override
                    public void onCompleted(MiuraResponseHandler handler) {
                        getMiuraAccessory().removeChainHandler(handler);
                        listener.success(mAccessory, requirements, true);
                    }

                    @Override
                    public void onError(MiuraResponseHandler handler, MposError mposError) {
                        getMiuraAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, requirements, mposError);
                    }
                });
                getMiuraAccessory().addAndSetupChainHandler(miuraResetChainHandler);

            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, requirements, mposError);
            }
        });
    }

    /**
     * Builds the localized prompt for this accessory, fixes it at four entries, creates a fresh
     * uploader with the given listener, queues the files and starts the upload.
     */
    private void uploadFilesWithPrompt(List<WhitelistAccessoryRequirement> requirements, LocalizationPrompt localizationPrompt, SuccessFailureListener successFailureListener) {
        String[] riskyUpdatePromptMessage = LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(localizationPrompt).initFromPaymentAccessory(mAccessory).build());
        // the prompt is shown on four rows
        String[] riskyUpdatePromptMessageArr = Helper.ensureStringArrayWithSize(riskyUpdatePromptMessage, 4);

        updateHandler = new MiuraFileUploader(getMiuraAccessory(), riskyUpdatePromptMessageArr, successFailureListener);

        // Each requirement becomes one file built from its name and data, queued in list order;
        // all files are added before startUpload is called.
        for (WhitelistAccessoryRequirement requirement : requirements) {
            AccessoryFile accessoryFile = new AccessoryFile(requirement.getName(), requirement.getData());
            updateHandler.addFile(accessoryFile);
        }

        updateHandler.startUpload();
    }

    /**
     * Initializes the module. This first aborts any pending operation and then runs the initialization sequence.
     */
    @Override
    public void initialize(final SystemInitializeListener systemInitializeListener) {
        // Initialization is two chained steps: a conditional abort of any pending operation, then
        // runInitialization; if the abort reports an error the clock step never runs.
        ConditionalAbortCommand conditionalAbortCommand = new ConditionalAbortCommand(getMiuraAccessory(), new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                runInitialization(systemInitializeListener);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                systemInitializeListener.failure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(conditionalAbortCommand);

    }

    /**
     * Restarts the accessory device.
     */
    public void restart(final SystemRestartListener systemRestartListener) {
        // A single-step chain: the reset handler reports straight to the caller's listener. The
        // same reset handler type ends both upload flows.
        MiuraResetChainHandler miuraResetChainHandler = new MiuraResetChainHandler(getMiuraAccessory(), new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                systemRestartListener.success(mAccessory);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                systemRestartListener.failure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(miuraResetChainHandler);
    }

    /**
     * Runs the default initialization sequence.
     */
    private void runInitialization(final SystemInitializeListener systemInitializeListener) {
        // Final initialization step; success on the caller's listener is reported only once the
        // system clock handler completes.
        MiuraSystemClockChainHandler miuraSystemClockChainHandler = new MiuraSystemClockChainHandler(getMiuraAccessory(), new CompletionListener() {
            @Override
            public void onCompleted(MiuraResponseHandler handler) {
                getMiuraAccessory().removeChainHandler(handler);
                systemInitializeListener.success(mAccessory);
            }

            @Override
            public void onError(MiuraResponseHandler handler, MposError mposError) {
                getMiuraAccessory().removeChainHandler(handler);
                systemInitializeListener.failure(mAccessory, mposError);
            }
        });
        getMiuraAccessory().addAndSetupChainHandler(miuraSystemClockChainHandler);
    }
}
