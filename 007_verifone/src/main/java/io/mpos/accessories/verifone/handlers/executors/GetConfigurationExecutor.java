/*
 * Reads the terminal's configuration through a chain of handlers built in send: a clear step, a
 * terminal-data step, AID queries, CAPK queries and a finish step, each registered to follow the
 * previous one on that step's status-ok response. Every handler reports back through setCommand. A
 * successful KeyPairResponse or KeyInfoResponse is stored, and the same handler is resent with a
 * createNext command. Any other successful response ends the read and hands all collected items to
 * the listener. The handler fields are only assigned in send, so send must run before any callback
 * arrives.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.CardHandler;
import io.mpos.accessories.verifone.handlers.CardReceiptHandler;
import io.mpos.accessories.verifone.handlers.CardStatusHandler;
import io.mpos.accessories.verifone.handlers.DisplayHandler;
import io.mpos.accessories.verifone.handlers.ReceiptHandler;
import io.mpos.accessories.verifone.messages.commands.EmvAppConfigCommand;
import io.mpos.accessories.verifone.messages.commands.EmvCapkeyStoreModeCommand;
import io.mpos.accessories.verifone.messages.responses.HexDataResponse;
import io.mpos.accessories.verifone.messages.responses.KeyInfoResponse;
import io.mpos.accessories.verifone.messages.responses.KeyPairResponse;
import io.mpos.accessories.verifone.messages.responses.SimpleOkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GetConfigurationExecutor implements Executor {

    /**
     * These fields are package-private so that ConfigurationFailureExecutor can report failures to
     * the same listener for the same accessory.
     */
    final VerifoneE105PaymentAccessory accessory;
    final SystemGetConfigurationListener listener;

    private DisplayHandler terminalHandler;
    private CardStatusHandler aidHandler;
    private ReceiptHandler capkeyHandler;

    /**
     * Maps "aid." plus the lowercased second part of each KeyPairResponse to its first part; a
     * repeated key overwrites the earlier value.
     */
    private Map aidConfig;
    /**
     * Maps "capkey.", the lowercased second part, "." and the last byte of each KeyInfoResponse to
     * its first part.
     */
    private Map capkeyConfig;

    public GetConfigurationExecutor(final VerifoneE105PaymentAccessory accessory, final SystemGetConfigurationListener listener) {
        this.accessory = accessory;
        this.listener = listener;
        this.aidConfig = new HashMap();
        this.capkeyConfig = new HashMap();
    }

    @Override
    public void send() {
        final CardReceiptHandler clearHandler = new CardReceiptHandler(accessory, this);
        final CardHandler finishHandler = new CardHandler(accessory, this);
        terminalHandler = new DisplayHandler(accessory, this);
        aidHandler = new CardStatusHandler(accessory, this);
        capkeyHandler = new ReceiptHandler(accessory, this);
        // Each registration links the next handler to one specific ok response of the previous
        // handler, so the order of these calls builds the fixed read sequence.
        clearHandler.registerHandler(SimpleOkResponse.ok(), terminalHandler);
        terminalHandler.registerHandler(HexDataResponse.statusOk(), aidHandler);
        aidHandler.registerHandler(KeyPairResponse.statusOk(), capkeyHandler);
        capkeyHandler.registerHandler(KeyInfoResponse.statusOk(), finishHandler);
        clearHandler.send();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        if (response.isSuccessful()) {
            if (response instanceof KeyPairResponse) {
                // Storing the AID and requesting the next one repeats until the AID handler gets a
                // response other than its status-ok KeyPairResponse.
                storeAid((KeyPairResponse)response);
            } else if (response instanceof KeyInfoResponse) {
                storeCapkey((KeyInfoResponse)response);
            } else {
                // Any successful response that is neither kind, such as the one from the finish
                // handler, is treated as the end of the read.
                listener.success(accessory, buildConfigurationItems());
            }

        } else {
            // Failures are not reported here; the failure executor decides whether an extra card
            // command is sent first.
            new ConfigurationFailureExecutor(this, response).send();
        }
    }

    private void storeAid(KeyPairResponse aidResponse) {
        // For example, a second part of "AB" and a first part of "X" store "aid.ab" -> "X".
        aidConfig.put("aid." + aidResponse.getSecondPart().toLowerCase(), aidResponse.getFirstPart());
        aidHandler.setCommand(EmvAppConfigCommand.createNext());
        aidHandler.send();
    }

    private void storeCapkey(KeyInfoResponse response) {
        // For example, a second part of "AB", a last byte of 1 and a first part of "Y" store
        // "capkey.ab.1" -> "Y".
        capkeyConfig.put("capkey." + response.getSecondPart().toLowerCase() + "." + response.getLastByte(), response.getFirstPart());
        capkeyHandler.setCommand(EmvCapkeyStoreModeCommand.createNext());
        capkeyHandler.send();
    }

    private Set buildConfigurationItems() {
        Map requirements = new HashMap();
        // The cast assumes the terminal handler kept a HexDataResponse; any other stored type
        // throws ClassCastException.
        requirements.put("terminal", ((HexDataResponse) terminalHandler.getResponse()).getHexData());
        requirements.putAll(aidConfig);
        // AID and CAPK entries are added after "terminal"; their prefixes keep their keys apart
        // from it.
        requirements.putAll(capkeyConfig);

        Set items = new HashSet();
        for (String name : (Set<String>)requirements.keySet()) {
            // The same value is passed as both string arguments, with null in the second position;
            // HashSet gives the items no fixed order.
            items.add(new ConfigurationItem(name, null, (String)requirements.get(name), (String)requirements.get(name)));
        }

        return items;
    }

}
