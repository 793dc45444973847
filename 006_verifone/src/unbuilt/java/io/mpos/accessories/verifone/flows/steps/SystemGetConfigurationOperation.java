/*
 * Reads the accessory's configuration and reports it as a set of configuration items. run() chains
 * a config handler to a terminal-data handler, then an AID handler, a CA public key handler, and
 * an info handler. Each AID or CA key reply adds one entry to its map and re-runs its handler with
 * a "next" command, so entries are collected one reply at a time. Any other successful reply ends
 * the operation: the terminal hex data and both maps are merged into items for the listener.
 * Failures go to a StepCallback.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.CardHandler;
import io.mpos.accessories.verifone.flows.ConfigHandler;
import io.mpos.accessories.verifone.flows.ExtendedHandler;
import io.mpos.accessories.verifone.flows.InfoHandler;
import io.mpos.accessories.verifone.flows.KeyHandler;
import io.mpos.accessories.verifone.command.EmvAppGetConfigCommand;
import io.mpos.accessories.verifone.command.EmvCapkeyStoreKeyCommand;
import io.mpos.accessories.verifone.response.AcknowledgeResponse;
import io.mpos.accessories.verifone.response.CardDataResponse;
import io.mpos.accessories.verifone.response.CardIdentifierResponse;
import io.mpos.accessories.verifone.response.HexDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SystemGetConfigurationOperation implements Step {

    final VerifoneE105PaymentAccessory accessory;
    final SystemGetConfigurationListener listener;

    /**
     * Kept as fields because the reply handlers re-run them and buildConfigurationItems reads the
     * terminal chain's stored response.
     */
    private ExtendedHandler terminalChain;
    private KeyHandler aidChain;
    private CardHandler capkeyChain;

    /**
     * Raw maps from string key to hex string value, filled across many callbacks and merged only
     * at the end.
     */
    private Map aidConfig;
    private Map capkeyConfig;

    public SystemGetConfigurationOperation(VerifoneE105PaymentAccessory accessory, SystemGetConfigurationListener listener) {
        this.accessory = accessory;
        this.listener = listener;

        this.aidConfig = new HashMap();
        this.capkeyConfig = new HashMap();
    }

    @Override
    public void run() {

        ConfigHandler configHandler = new ConfigHandler(this.accessory, this);
        InfoHandler infoHandler = new InfoHandler(this.accessory, this);
        this.terminalChain = new ExtendedHandler(this.accessory, this);
        this.aidChain = new KeyHandler(this.accessory, this);
        this.capkeyChain = new CardHandler(this.accessory, this);

        configHandler.registerHandler(AcknowledgeResponse.createOk(), terminalChain);

        terminalChain.registerHandler(HexDataResponse.createSample(), aidChain);

        aidChain.registerHandler(CardIdentifierResponse.createSample(), capkeyChain);

        capkeyChain.registerHandler(CardDataResponse.createSample(), infoHandler);

        configHandler.run();

    }

    @Override
    public void onResponse(VerifoneResponse response) {
        if (response.isSuccess()) {
            // Routing is by the reply's runtime type: AID replies and CA key replies keep their
            // loops going, while any other successful type builds the final set.
            if (response instanceof CardIdentifierResponse) {
                handleAidResponse((CardIdentifierResponse) response);
            } else if (response instanceof CardDataResponse) {
                handleCapkeyResponse((CardDataResponse) response);
            } else {
                this.listener.success(this.accessory, buildConfigurationItems());
            }
        } else {
            // Failures are handed to a StepCallback built from this step and the response, not
            // passed straight to the listener.
            StepCallback callback = new StepCallback(this, response);
            callback.run();
        }
    }

    private void handleAidResponse(CardIdentifierResponse identifierResponse) {
        // Example: a remainder hex of "ABCD" and a first hex of "1234" store "aid.abcd" mapped to
        // "1234". A repeated remainder overwrites the earlier entry.
        aidConfig.put("aid." + identifierResponse.getRemainderHex().toLowerCase(), identifierResponse.getFirstHex());
        aidChain.setCommand(EmvAppGetConfigCommand.createNext());
        aidChain.run();
    }

    private void handleCapkeyResponse(CardDataResponse cardDataResponse) {
        // Example: a remainder hex of "ABCD", a last byte of 5 and a first hex of "9F" store
        // "capkey.abcd.5" mapped to "9F".
        capkeyConfig.put("capkey." + cardDataResponse.getRemainderHex().toLowerCase() + "." + cardDataResponse.getLastByte(), cardDataResponse.getFirstHex());
        capkeyChain.setCommand(EmvCapkeyStoreKeyCommand.createNext());
        capkeyChain.run();
    }

    private Set buildConfigurationItems() {
        //use of map ensures the uniqueness of keys
        Map buffer = new HashMap();
        
        // The terminal chain must hold a HexDataResponse. The "terminal" key cannot collide with
        // AID or CA key entries, which always start with "aid." or "capkey.".
        buffer.put("terminal", ((HexDataResponse) terminalChain.getResponse()).getHexData());
        buffer.putAll(aidConfig);
        buffer.putAll(capkeyConfig);
        
        Set result = new HashSet();
        
        for (Object itemKey : buffer.keySet()) {
        	// Each item uses the key as its identifier, null for the second argument, and the same
        	// hex string for both value arguments.
        	result.add(new ConfigurationItem((String) itemKey, null, (String) buffer.get(itemKey), (String) buffer.get(itemKey)));
		}
        
        return result;
    }
}
