package io.mpos.shared.accessories;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryCategory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.io.ByteArrayOutputStream;

/**
 * An accessory on its {@link CommunicationModule}: the bytes that the module receives are queued,
 * and {@link #handleQueuedData()} takes them with {@link #getCurrentQueuedData()}.
 */
public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {

    /** Public, as the driver's listener classes reach the transport through their accessory. */
    public CommunicationModule mCommunicationModule;
    protected AccessoryCategory mCategory;
    public AccessoryType mAccessoryType;
    protected AccessoryFamily mAccessoryFamily;
    protected AccessoryConnectionState mConnectionState = AccessoryConnectionState.DISCONNECTED;
    public AccessoryDetails mAccessoryDetails;

    private final ByteArrayOutputStream mDataQueue = new ByteArrayOutputStream();

    public AbstractAccessory(CommunicationModule communicationModule) {
        mCommunicationModule = communicationModule;
    }

    public void connect(SuccessFailureListener listener) {
        startConnection(listener);
    }

    public void disconnect(SuccessFailureListener listener) {
        endConnection(listener);
    }

    /**
     * Connects the communication module; a driver that sets the accessory up after the connection overrides this,
     * and tells the listener once the set-up is done.
     */
    protected void startConnection(SuccessFailureListener listener) {
        mCommunicationModule.connect(this, listener);
    }

    protected void endConnection(SuccessFailureListener listener) {
        mCommunicationModule.disconnect(listener);
    }

    public abstract String[] getIdleScreenText();

    @Override
    public abstract AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType);

    protected abstract void handleQueuedData();

    @Override
    public AccessoryType getType() {
        return mAccessoryType;
    }

    @Override
    public AccessoryFamily getFamily() {
        return mAccessoryFamily;
    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    /**
     * Sends the bytes to the accessory through the communication module.
     */
    public void sendData(byte[] data) {
        mCommunicationModule.sendData(data);
    }

    /**
     * Sends the bytes like {@link #sendData(byte[])}; the flag is the caller's hint for the transport, which the
     * communication module here does not need.
     */
    public void sendData(byte[] data, boolean flag) {
        sendData(data);
    }

    /**
     * Sends the bytes as they are, outside the accessory's framing (a file's content after its upload command).
     */
    public void sendDataStream(byte[] data) {
        mCommunicationModule.sendData(data);
    }

    public AccessoryConnectionType getConnectionType() {
        return mCommunicationModule.getConnectionType();
    }

    /**
     * The driver is done with the disconnection: the accessory is disconnected.
     */
    public void internal_notifyFullyDisconnected() {
        mConnectionState = AccessoryConnectionState.DISCONNECTED;
    }

    @Override
    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState connectionState) {
        mConnectionState = connectionState;
    }

    @Override
    public void receivedData(byte[] data) {
        synchronized (mDataQueue) {
            mDataQueue.write(data, 0, data.length);
        }
        handleQueuedData();
    }

    protected byte[] getCurrentQueuedData() {
        synchronized (mDataQueue) {
            byte[] data = mDataQueue.toByteArray();
            mDataQueue.reset();
            return data;
        }
    }
}
