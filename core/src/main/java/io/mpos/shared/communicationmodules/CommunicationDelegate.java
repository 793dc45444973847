package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;

/**
 * What a {@link CommunicationModule} reports to: its accessory.
 */
public interface CommunicationDelegate {

    void connectionStateChanged(AccessoryConnectionState connectionState);

    void receivedData(byte[] data);
}
