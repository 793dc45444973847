package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;

/**
 * The transport to an accessory: it connects, sends the accessory's bytes and hands what comes back,
 * and each change of its connection state, to its {@link CommunicationDelegate}.
 */
public abstract class CommunicationModule {

    protected CommunicationDelegate mDelegate;
    private AccessoryConnectionState mConnectionState = AccessoryConnectionState.DISCONNECTED;

    public abstract void connect(CommunicationDelegate delegate, SuccessFailureListener listener);

    public abstract void disconnect(SuccessFailureListener listener);

    public abstract void sendData(byte[] data);

    /**
     * The kind of link; a module that knows it overrides this.
     */
    public AccessoryConnectionType getConnectionType() {
        return AccessoryConnectionType.UNKNOWN;
    }

    /**
     * The accessory on this module is set up; the module keeps its connection state as it is.
     */
    public void accessorySetupCompleted() {
    }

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
