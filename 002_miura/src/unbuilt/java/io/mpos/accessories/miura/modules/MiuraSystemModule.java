/*
 * Runs system-level operations on a Miura payment accessory: reading device details, reading
 * configuration, uploading configuration or software, initializing and restarting. Each operation
 * builds a chain handler with a callback and registers it through addAndSetupChainHandler. Each
 * callback, on success or failure, removes its own handler from the accessory before it starts the
 * next handler or reports to the caller's listener. Multi-step operations nest these callbacks, so
 * a failure at any step ends the sequence and the later steps never run. getInformation runs
 * device info, then battery state, then an optional extended-info step; uploads are followed by a
 * restart; initialize runs an abort before the init completion step.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraAccessoryFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbortChainHandler;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.BatteryStatusHandler;
import io.mpos.accessories.miura.chain.DeviceInfoHandler;
import io.mpos.accessories.miura.chain.GetConfigurationHandler;
import io.mpos.accessories.miura.chain.GetDeviceInfoHandler;
import io.mpos.accessories.miura.chain.InitCompletionHandler;
import io.mpos.accessories.miura.chain.RestartHandler;
import io.mpos.accessories.miura.callbacks.BatteryStateListener;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.callbacks.ConfigurationListener;
import io.mpos.accessories.miura.callbacks.DeviceInfoListener;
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
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * System module whose every operation is asynchronous. Results arrive only through the listener
 * passed in, after the accessory's chain handlers finish.
 */
public class MiuraSystemModule extends AbstractSystemModule {

    /**
     * Holds the uploader for the most recent upload. Each call to uploadFiles replaces it, so
     * there is one per upload rather than one per module.
     */
    private MiuraAccessoryFileUploader uploader;

    public MiuraSystemModule(PaymentAccessory accessory) {
        super(accessory);
    }

    /**
     * Casts the accessory given to the constructor. That accessory must be a
     * MiuraPaymentAccessory, or the first operation fails with a ClassCastException.
     */
    final MiuraPaymentAccessory getAccessory() {
        return (MiuraPaymentAccessory) mAccessory;
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        // First step of getInformation; success continues to fetchBatteryState with the details
        // built here.
        DeviceInfoHandler handler = new DeviceInfoHandler(getAccessory(), new DeviceInfoListener() {

            @Override
            public void onSuccess(AbstractMiuraChainHandler handler, Map storedInfos) {
                // Expects a serialNumber entry in the map; calling length() on a missing value
                // would throw.
                String serial = (String) storedInfos.get("serialNumber");
                String formattedSerial = serial;
                // Left-pads short serials to nine digits by prefixing nine zeros and dropping as
                // many leading characters as the serial is long. For example, "12345" becomes
                // "00000000012345", and substring(5) yields "000012345". Serials of nine or more
                // characters are kept unchanged.
                if (serial.length() < 9) {
                    formattedSerial = "000000000" + serial;
                    formattedSerial = formattedSerial.substring(serial.length());
                }

                String softwareVersion = (String) storedInfos.get("osVersion");
                String firmwareVersion = (String) storedInfos.get("mpiVersion");
                String deviceType = (String) storedInfos.get("deviceType");

                DefaultAccessoryDetails accessoryDetails = new DefaultAccessoryDetails(formattedSerial, softwareVersion, firmwareVersion, deviceType);
                // The handler is removed before the next step is queued, so only the active step's
                // handler stays registered.
                getAccessory().removeChainHandler(handler);
                fetchBatteryState(listener, accessoryDetails);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                // A failure here skips the battery and extended-info steps and reports the error
                // directly.
                listener.failure(mAccessory, error);
            }
        });

        getAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Second step of getInformation. It reads the battery and then always moves on to
     * fetchExtendedInfo; the details object passes through unchanged.
     */
    void fetchBatteryState(final SystemGetInformationListener listener, final AccessoryDetails accessoryDetails) {
        BatteryStatusHandler handler = new BatteryStatusHandler(getAccessory(), new BatteryStateListener() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler handler, int level, AccessoryBatteryState state) {
                getAccessory().removeChainHandler(handler);
                // Battery level and state are stored on the accessory itself, not passed to the
                // listener.
                getAccessory().setBatteryLevel(level);
                getAccessory().setAccessoryBatteryState(state);
                fetchExtendedInfo(listener, accessoryDetails);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Last step of getInformation; it ends the sequence by calling listener.success or
     * listener.failure.
     */
    void fetchExtendedInfo(final SystemGetInformationListener listener, final AccessoryDetails accessoryDetails) {
        // The comparison is lexicographic, ignoring case, not numeric. "1-29" sorts before "1-30"
        // ('2' < '3'), so it takes the short path. "1-30" compares equal and takes the extended
        // path. "1-4" also takes the extended path, since '4' > '3'.
        if ("1-30".compareToIgnoreCase(accessoryDetails.getSoftwareVersion()) > 0) {
            Log.t("MiuraSystemModule", "extended device info=1-30 current=" + accessoryDetails.getSoftwareVersion() + " not available. we are done.");
            // Versions below the threshold get no extended info, so the type is reported as
            // UNKNOWN and the padded serial stands.
            listener.success(mAccessory, accessoryDetails, AccessoryType.UNKNOWN);
        } else {
            Log.t("MiuraSystemModule", "extended device info=1-30 current=" + accessoryDetails.getSoftwareVersion() + " available. getting extended info.");
            GetDeviceInfoHandler handler = new GetDeviceInfoHandler(getAccessory(), new GenericOperationSuccessFailureListener<TwoValueHolder<String, AccessoryType>, AbstractMiuraChainHandler>() {
                @Override
                public void onOperationSuccess(AbstractMiuraChainHandler handler, TwoValueHolder<String, AccessoryType> stringAccessoryTypeTwoValueHolder) {
                    getAccessory().removeChainHandler(handler);
                    // The extended serial replaces the padded one only when it is non-null and the
                    // details are mutable. The details are a DefaultAccessoryDetails when they
                    // come from getInformation.
                    if (stringAccessoryTypeTwoValueHolder.getFirst() != null && accessoryDetails instanceof DefaultAccessoryDetails) {
                        ((DefaultAccessoryDetails) accessoryDetails).setSerialNumber(stringAccessoryTypeTwoValueHolder.getFirst());
                    }
                    // The accessory type comes from the extended info, even when the serial was
                    // left as it was.
                    listener.success(mAccessory, accessoryDetails, stringAccessoryTypeTwoValueHolder.getSecond());
                }

                @Override
                public void onOperationFailure(AbstractMiuraChainHandler handler, MposError error) {
                    getAccessory().removeChainHandler(handler);
                    listener.failure(mAccessory, error);
                }
            });
            getAccessory().addAndSetupChainHandler(handler);
        }
    }

    @Override
    public void getConfiguration(final SystemGetConfigurationListener listener) {
        // Single-step read: the handler's configuration set is passed straight to the listener.
        GetConfigurationHandler handler = new GetConfigurationHandler(getAccessory(), new ConfigurationListener() {

            @Override
            public void onSuccess(AbstractMiuraChainHandler handler, Set configurations) {
                getAccessory().removeChainHandler(handler);
                listener.success(mAccessory, configurations);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void setConfiguration(final List config, final SystemSetConfigurationListener listener) {
        // Uploads the configuration files, then restarts the accessory. The listener hears of
        // success only after both steps have succeeded.
        uploadFiles(config, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object param) {
                RestartHandler handler = new RestartHandler(getAccessory(), new ChainHandlerCallback() {
                    @Override
                    public void onSuccess(AbstractMiuraChainHandler handler) {
                        getAccessory().removeChainHandler(handler);
                        // The trailing true is passed after the restart has finished.
                        listener.success(mAccessory, config, true);
                    }

                    @Override
                    public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                        getAccessory().removeChainHandler(handler);
                        listener.failure(mAccessory, error);
                    }
                });
                getAccessory().addAndSetupChainHandler(handler);
            }

            @Override
            public void onFailure(MposError error) {
                // The upload error is discarded and replaced by a generic ACCESSORY_ERROR.
                // setSoftware forwards the original error instead.
                listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        });
    }

    @Override
    public void setSoftware(final List software, final SystemSetSoftwareListener listener) {
        // Same upload-then-restart sequence as setConfiguration, with logging at each step.
        // Failures use the listener overload that also receives the software list.
        uploadFiles(software, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object param) {
                Log.t("MiuraSystemModule", "uploading files success. starting restart handler.");
                RestartHandler handler = new RestartHandler(getAccessory(), new ChainHandlerCallback() {
                    @Override
                    public void onSuccess(AbstractMiuraChainHandler handler) {
                        Log.t("MiuraSystemModule", "restart handler success");
                        getAccessory().removeChainHandler(handler);
                        listener.success(mAccessory, software, true);
                    }

                    @Override
                    public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                        Log.t("MiuraSystemModule", "restart handler failure");
                        getAccessory().removeChainHandler(handler);
                        // A restart failure is reported with the same list as an upload failure,
                        // so the listener cannot tell which step failed from the arguments alone.
                        listener.failure(mAccessory, software, error);
                    }
                });
                getAccessory().addAndSetupChainHandler(handler);
            }

            @Override
            public void onFailure(MposError error) {
                Log.t("MiuraSystemModule", "uploading files failed.");
                listener.failure(mAccessory, software, error);
            }
        });
    }

    @Override
    public void setFirmware(final List firmware, final SystemSetSoftwareListener listener) {
        // Firmware goes through the software path unchanged, so it gets the same upload, restart
        // and error reporting.
        setSoftware(firmware, listener);
    }

    /**
     * Builds a fresh uploader bound to the given listener, queues one file per requirement in list
     * order, then starts the upload. The raw List values from the callers must contain
     * WhitelistAccessoryRequirement elements, or the loop throws a ClassCastException.
     */
    void uploadFiles(List<WhitelistAccessoryRequirement> requirements, SuccessFailureListener listener) {
        uploader = new MiuraAccessoryFileUploader(getAccessory(), listener);
        for (WhitelistAccessoryRequirement requirement : requirements) {
            // Only the name and data of each requirement are carried into the uploaded file.
            AccessoryFile file = new AccessoryFile(requirement.getName(), requirement.getData());
            uploader.addFile(file);
        }
        uploader.startUpload();
    }

    @Override
    public void initialize(final SystemInitializeListener listener) {
        // Initialization first aborts whatever the accessory is doing. The completion step runs
        // only if the abort succeeds; an abort failure goes straight to the listener.
        AbortChainHandler handler = new AbortChainHandler(getAccessory(), new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler handler) {
                getAccessory().removeChainHandler(handler);
                completeInitialize(listener);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Standalone restart, using the same RestartHandler that follows uploads but with no upload
     * beforehand.
     */
    public void restart(final SystemRestartListener listener) {
        RestartHandler handler = new RestartHandler(getAccessory(), new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler handler) {
                getAccessory().removeChainHandler(handler);
                listener.success(mAccessory);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getAccessory().addAndSetupChainHandler(handler);
    }

    /**
     * Second step of initialize, reached only from the abort handler's success callback. The
     * listener gets success only after this step completes.
     */
    void completeInitialize(final SystemInitializeListener listener) {
        InitCompletionHandler handler = new InitCompletionHandler(getAccessory(), new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler handler) {
                getAccessory().removeChainHandler(handler);
                listener.success(mAccessory);
            }

            @Override
            public void onFailure(AbstractMiuraChainHandler handler, MposError error) {
                getAccessory().removeChainHandler(handler);
                listener.failure(mAccessory, error);
            }
        });
        getAccessory().addAndSetupChainHandler(handler);
    }

}
