/*
 * Stands in as the communication link for the PAX device the app runs on, so there is no separate
 * transport to open. Construction installs the PosLink logger and marks the module connected at
 * once. connect, sendData and disconnect do nothing. The stored application context is used to
 * read the serial number, and the device model comes from Build.MODEL.
 */
package io.mpos.accessories.pax.link;

import android.content.Context;
import android.os.Build;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.pax.PaxInfo;
import io.mpos.accessories.pax.poslink.PosLinkApiWrapper;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public class IntegratedCommunicationsModule extends CommunicationModule {

    private final Context appContext;

    /**
     * Private so that outside callers cannot choose the debug flag.
     */
    private IntegratedCommunicationsModule(Context context, AccessoryParameters mAccessoryParameters, boolean debugMode) {
        super(mAccessoryParameters);

        this.appContext = context;

        PosLinkApiWrapper.installLogger(context, debugMode);

        // Set here because connect has no logic, so callers see CONNECTED from construction
        // onward.
        setConnectionState(AccessoryConnectionState.CONNECTED);
    }

    /**
     * Always installs the logger with debug mode off.
     */
    public IntegratedCommunicationsModule(Context context, AccessoryParameters mAccessoryParameters) {
        this(context, mAccessoryParameters, false);
    }

    public final Context getContext() {
        return appContext;
    }

    /**
     * Looks up the running device's Build.MODEL string; what an unlisted model yields is decided
     * by PaxModelLookup.
     */
    public PaxModel getPaxModel() {
        return PaxModel.PaxModelLookup.forModel(Build.MODEL);
    }

    public String getSerialNumber() {
        return PaxInfo.getSerialNumber(appContext);
    }

    /**
     * Never invokes the listener, so no success or failure callback follows a call.
     */
    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener listener) {
        // No-op
    }

    @Override
    public void sendData(byte[] data) {
        // No-op
    }

    @Override
    public void disconnect(SuccessFailureListener listener) {
        // No-op
    }
}
