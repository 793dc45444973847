/*
 * Runs system-level operations on a Miura payment accessory as chains of asynchronous handlers:
 * each step registers a handler on the accessory, and the handler's callback removes it and then
 * either registers the next step or reports to the caller's listener. Device information is read
 * as basic info, then battery status, then extended device info when the software is new enough.
 * Configuration is read as configuration items plus contact and contactless kernel hashes.
 * Configuration, software and firmware updates share one file-transfer path followed by a restart.
 * A failure at any step ends its chain and goes to the listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.SoftwareUpdateHandler;
import io.mpos.accessories.miura.chain.AbortResponseHandler;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.BatteryStatusOperation;
import io.mpos.accessories.miura.chain.ConfigurationOperation;
import io.mpos.accessories.miura.chain.DeviceInfoOperation;
import io.mpos.accessories.miura.chain.GetContactlessKernelHashOperation;
import io.mpos.accessories.miura.chain.GetEmvKernelHashOperation;
import io.mpos.accessories.miura.chain.GetInformationHandler;
import io.mpos.accessories.miura.chain.RestartHandler;
import io.mpos.accessories.miura.chain.SystemClockChainHandler;
import io.mpos.accessories.miura.callbacks.BatteryStatusListener;
import io.mpos.accessories.miura.callbacks.CollectionListener;
import io.mpos.accessories.miura.callbacks.MapListener;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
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
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All public methods return at once and deliver results through listener callbacks; every cast of
 * mAccessory to MiuraPaymentAccessory requires the module to be built with a Miura accessory, or
 * the cast throws.
 */
public class MiuraSystemModule extends AbstractSystemModule {

    /**
     * Holds the handler of the latest update started by runUpdate; each new update replaces it.
     */
    private SoftwareUpdateHandler softwareUpdater;

    public MiuraSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        // Each callback in these chains removes its own handler from the accessory before doing
        // anything else, so a finished step does not stay registered once the next one is added.
        GetInformationHandler firstOperation = new GetInformationHandler((MiuraPaymentAccessory) mAccessory, new MapListener() {
            @Override
            public void onMapReceived(AbstractMiuraHandler originHandler, Map map) {
                String serial = (String) map.get("serialNumber");
                // Shorter serials are padded by prefixing nine zeros and dropping as many leading
                // characters as the serial has: "12345" becomes "00000000012345", and substring(5)
                // leaves "000012345"; serials of nine or more characters are kept, and a missing
                // serial makes length() throw.
                if (serial.length() < 9) {
                    // left-pad the serial with zeros to nine digits
                    serial = ("000000000" + serial).substring(serial.length());
                }
                final String osVersion = (String) map.get("osVersion");
                final String mpiVersion = (String) map.get("mpiVersion");
                final String deviceType = (String) map.get("deviceType");
                // The nested callbacks capture this object; the extended-info step below may still
                // overwrite its serial number.
                final AccessoryDetails details = new DefaultAccessoryDetails(serial, osVersion, mpiVersion, deviceType);

                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                // The battery request is only registered after the information handler is removed,
                // so the chain runs one step at a time.
                BatteryStatusOperation batteryOperation = new BatteryStatusOperation((MiuraPaymentAccessory) mAccessory, new BatteryStatusListener() {
                    @Override
                    public void onBatteryStatus(AbstractMiuraHandler originHandler, int level, AccessoryBatteryState state) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        ((MiuraPaymentAccessory) mAccessory).setBatteryLevel(level);
                        ((MiuraPaymentAccessory) mAccessory).setAccessoryBatteryState(state);

                        // extended device info is only requested from devices with software version 1-30 or newer
                        final String versionWithExtendedDeviceInfo = "1-30";
                        // compareToIgnoreCase compares the strings character by character, not as
                        // numbers; a positive result means the current version sorts before
                        // "1-30", e.g. "1-29" gives '2' < '3' and ends the chain here, while
                        // "1-30" or "1-31" go on to extended info.
                        if (versionWithExtendedDeviceInfo.compareToIgnoreCase(details.getSoftwareVersion()) > 0) {
                            // the message is built but not output
                            new StringBuilder("extended device info=" + versionWithExtendedDeviceInfo + " current=").append(details.getSoftwareVersion()).append(" not available. we are done.");
                            // Without extended info the device type is not known, so UNKNOWN is
                            // reported along with the basic details.
                            listener.success(mAccessory, details, AccessoryType.UNKNOWN);
                        } else {
                            // the message is built but not output
                            new StringBuilder("extended device info=" + versionWithExtendedDeviceInfo + " current=").append(details.getSoftwareVersion()).append(" available. getting extended info.");
                            // The result is cast to a TwoValueHolder whose first value is an
                            // optional serial string and whose second value is the accessory type.
                            DeviceInfoOperation deviceInfo = new DeviceInfoOperation((MiuraPaymentAccessory) mAccessory, new GenericOperationSuccessFailureListener() {
                                @Override
                                public void onOperationSuccess(Object originHandler, Object result) {
                                    TwoValueHolder twoValueHolder = (TwoValueHolder) result;
                                    ((MiuraPaymentAccessory) mAccessory).removeChainHandler((AbstractMiuraHandler) originHandler);
                                    // details was created as DefaultAccessoryDetails above, so the
                                    // instanceof check passes; only a null first value leaves the
                                    // padded serial in place.
                                    if (null != twoValueHolder.getFirst() && details instanceof DefaultAccessoryDetails) {
                                        /*
                                         * inject the new serial if there is any.
                                         */
                                        ((DefaultAccessoryDetails) details).setSerialNumber((String) twoValueHolder.getFirst());
                                    }
                                    // The second value is reported as the device type whether or
                                    // not a new serial came back.
                                    listener.success(mAccessory, details, (AccessoryType) twoValueHolder.getSecond());
                                }

                                @Override
                                public void onOperationFailure(Object originOperation, MposError error) {
                                    ((MiuraPaymentAccessory) mAccessory).removeChainHandler((AbstractMiuraHandler) originOperation);
                                    // The battery level and state already stored on the accessory
                                    // stay set when this last step fails.
                                    listener.failure(mAccessory, error);
                                }
                            });
                            ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(deviceInfo);
                        }
                    }

                    @Override
                    public void onFailure(AbstractMiuraHandler originHandler, MposError error) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        listener.failure(mAccessory, error);
                    }

                });
                ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(batteryOperation);
            }


            @Override
            public void onFailure(AbstractMiuraHandler originHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                listener.failure(mAccessory, error);
            }
        });


        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(firstOperation);

    }

    /**
     * Reads configuration in three steps (configuration items, contact kernel hash, contactless
     * kernel hash) and reports one set holding the results of all three.
     */
    public void getConfiguration(final SystemGetConfigurationListener listener) {
        ConfigurationOperation configurationOperation = new ConfigurationOperation((MiuraPaymentAccessory) mAccessory, new CollectionListener() {
            @Override
            public void onSetReceived(AbstractMiuraHandler originHandler, Set set) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                // The received set is passed on and grown in place by both hash reads, so it must
                // support addAll; nothing reaches the listener until both reads succeed.
                readKernelHashes(set, false, listener);
            }

            @Override
            public void onFailure(AbstractMiuraHandler originHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                listener.failure(mAccessory, error);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(configurationOperation);
    }

    // adds the contact kernel's hash, then the contactless kernels', to the configuration items
    private void readKernelHashes(final Set configuration, final boolean contactless, final SystemGetConfigurationListener listener) {
        // The same listener shape serves both passes; the contactless flag, fixed per call,
        // decides whether this pass finishes the chain or starts the second read.
        CollectionListener hashListener = new CollectionListener() {
            @Override
            public void onSetReceived(AbstractMiuraHandler originHandler, Set set) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                configuration.addAll(set);
                if (contactless) {
                    listener.success(mAccessory, configuration);
                } else {
                    // The recursion goes only one level deep: the second call passes true, so its
                    // callback ends with success instead of another read.
                    readKernelHashes(configuration, true, listener);
                }
            }

            @Override
            public void onFailure(AbstractMiuraHandler originHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                // A failure in either pass drops the items collected so far; only the error
                // reaches the listener.
                listener.failure(mAccessory, error);
            }
        };
        MiuraPaymentAccessory accessory = (MiuraPaymentAccessory) mAccessory;
        // false selects the EMV kernel hash operation, true the contactless kernel hash operation.
        accessory.addAndSetupChainHandler(contactless ? new GetContactlessKernelHashOperation(accessory, hashListener) : new GetEmvKernelHashOperation(accessory, hashListener));
    }

    /**
     * Transfers the files, then restarts the device, and only after the restart succeeds reports
     * success with the same file list and true.
     */
    public void setConfiguration(final List softwareFiles, final SystemSetConfigurationListener systemSetConfigurationListener) {
        runUpdate(softwareFiles, LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object softwareHandler) {
                // The restart is only requested after every file transfer has succeeded.
                RestartHandler restartHandler = new RestartHandler((MiuraPaymentAccessory) mAccessory, new ResultListener() {
                    @Override
                    public void onSuccess(AbstractMiuraHandler originHandler) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        // we are done.
                        systemSetConfigurationListener.success(mAccessory, softwareFiles, true);
                    }

                    @Override
                    public void onError(AbstractMiuraHandler originHandler, MposError error) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        // A restart failure passes the restart handler's own error on unchanged.
                        systemSetConfigurationListener.failure(mAccessory, error);
                    }
                });
                ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(restartHandler);
            }

            @Override
            public void onFailure(MposError error) {
                // The transfer's own error is discarded and replaced by a generic ACCESSORY_ERROR,
                // whereas the software path below passes the original error on.
                systemSetConfigurationListener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        });
    }

    /**
     * Software and firmware updates differ only in the prompt shown while the files are
     * transferred.
     */
    public void setSoftware(List softwareFiles,
                            SystemSetSoftwareListener systemSetSoftwareListener) {
        // The raw list is passed on unchecked; its elements must be WhitelistAccessoryRequirement
        // objects, since runUpdate reads them as such and would throw a ClassCastException
        // otherwise.
        runSoftwareUpdate(softwareFiles, LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE, systemSetSoftwareListener);
    }

    public void setFirmware(List firmwareFiles,
                            SystemSetSoftwareListener systemSetSoftwareListener) {
        runSoftwareUpdate(firmwareFiles, LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE, systemSetSoftwareListener);
    }


    /**
     * Transfer and restart failures are both reported together with the file list and the error
     * they produced.
     */
    private void runSoftwareUpdate(final List<WhitelistAccessoryRequirement> softwareFiles,
                                          LocalizationPrompt localizationPrompt,
                                          final SystemSetSoftwareListener systemSetSoftwareListener) {
        runUpdate(softwareFiles, localizationPrompt, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object softwareHandler) {
                // the device is restarted once all files have been transferred
                RestartHandler restartHandler = new RestartHandler((MiuraPaymentAccessory) mAccessory, new ResultListener() {
                    @Override
                    public void onSuccess(AbstractMiuraHandler originHandler) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        // Success is reported only after the restart, with true alongside the same
                        // file list that was transferred.
                        systemSetSoftwareListener.success(mAccessory, softwareFiles, true);
                    }

                    @Override
                    public void onError(AbstractMiuraHandler originHandler, MposError error) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        systemSetSoftwareListener.failure(mAccessory, softwareFiles, error);
                    }
                });
                ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(restartHandler);
            }

            @Override
            public void onFailure(MposError error) {
                systemSetSoftwareListener.failure(mAccessory, softwareFiles, error);
            }
        });
    }

    /**
     * Builds the text shown during the transfer, wraps each requirement as an AccessoryFile, and
     * starts a new SoftwareUpdateHandler that reports to softwareListener.
     */
    private void runUpdate(List<WhitelistAccessoryRequirement> softwareFiles,
                                          LocalizationPrompt localizationPrompt,
                                          SuccessFailureListener softwareListener) {
        // The prompt is localized for the accessory's locale and centered to the display module's
        // line width, with a one-element array holding null as its argument.
        String[] localizedUpdate = LocalizationServer.getInstance().getCenteredLocalizationArray(mAccessory.getLocale(), mAccessory.getDisplayModule().getLineWidth(),
                localizationPrompt, new String[]{null});
        // The update handler is given four text lines; the helper is relied on to bring the
        // localized array to that size.
        localizedUpdate = Helper.ensureStringArrayWithSize(localizedUpdate, 4);


        // Each call replaces the stored handler, so the field only refers to the most recent
        // update.
        this.softwareUpdater = new SoftwareUpdateHandler((MiuraPaymentAccessory) mAccessory,
                localizedUpdate,
                softwareListener);

        // Files are added in list order, each copied into an AccessoryFile by name and data, and
        // all of them are added before start is called.
        for (WhitelistAccessoryRequirement accessoryFile : softwareFiles) {
            AccessoryFile file = new AccessoryFile(accessoryFile.getName(), accessoryFile.getData());
            this.softwareUpdater.addFile(file);
        }

        this.softwareUpdater.start();
    }

    /**
     * Sends an abort first and runs the system clock handler only after the abort succeeds;
     * success is reported once both steps pass, and either failure ends the chain.
     */
    @Override
    public void initialize(final SystemInitializeListener listener) {
        AbortResponseHandler abortResponseHandler = new AbortResponseHandler((MiuraPaymentAccessory) mAccessory, new ResultListener() {
            @Override
            public void onSuccess(AbstractMiuraHandler originHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                SystemClockChainHandler systemInfoOperation = new SystemClockChainHandler((MiuraPaymentAccessory) mAccessory, new ResultListener() {
                    @Override
                    public void onSuccess(AbstractMiuraHandler originHandler) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        listener.success(mAccessory);
                    }

                    @Override
                    public void onError(AbstractMiuraHandler originHandler, MposError error) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                        listener.failure(mAccessory, error);
                    }
                });
                ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(systemInfoOperation);
            }

            @Override
            public void onError(AbstractMiuraHandler originHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                listener.failure(mAccessory, error);

            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(abortResponseHandler);


    }

    /**
     * Single-step chain: the restart handler is removed from the accessory before the listener is
     * told the outcome.
     */
    public void restart(final SystemRestartListener listener) {
        RestartHandler restartHandler = new RestartHandler((MiuraPaymentAccessory) mAccessory, new ResultListener() {
            @Override
            public void onSuccess(AbstractMiuraHandler originHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                listener.success(mAccessory);
            }

            @Override
            public void onError(AbstractMiuraHandler originHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(originHandler);
                listener.failure(mAccessory, error);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(restartHandler);
    }
}
