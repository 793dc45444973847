package io.mpos.shared.communicationmodules;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.AccessoryConnectionState;

/**
 * The transport to an accessory: it connects, sends the accessory's bytes and hands what comes back,
 * and each change of its connection state, to its {@link CommunicationDelegate}.
 */
public abstract class CommunicationModule {

    protected CommunicationDelegate mDelegate;
    private AccessoryConnectionState mConnectionState = AccessoryConnectionState.DISCONNECTED;

    public CommunicationModule() {
    }

    /**
     * For a module the caller creates with what it knows of the accessory.
     */
    public CommunicationModule(AccessoryParameters accessoryParameters) {
    }

    public abstract void connect(CommunicationDelegate delegate, SuccessFailureListener listener);

    public abstract void disconnect(SuccessFailureListener listener);

    public abstract void sendData(byte[] data);

    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    protected void setConnectionState(AccessoryConnectionState connectionState) {
        mConnectionState = connectionState;
        if (mDelegate != null) {
            mDelegate.connectionStateChanged(connectionState);
        }
    }
}
