/*
 * Writes configuration requirements to the terminal as one chain of handlers built in send: a
 * clear step, an optional pair of clear-data commands, an optional terminal command, one command
 * per AID, one per CAPK, and a finish step. Each optional step is linked to the next step that is
 * present, so absent data is skipped. Every command payload is a requirement's data with its
 * signature appended. setCommand reports success with the sorted requirements, or hands a failure
 * to SetConfigurationFailureExecutor.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.AckResponseHandler;
import io.mpos.accessories.verifone.handlers.PlainResponseHandler;
import io.mpos.accessories.verifone.handlers.CardHandler;
import io.mpos.accessories.verifone.handlers.CardReceiptHandler;
import io.mpos.accessories.verifone.handlers.ResponseHandler;
import io.mpos.accessories.verifone.handlers.EmptyResponseHandler;
import io.mpos.accessories.verifone.messages.commands.EmvAppGetConfigDataCommand;
import io.mpos.accessories.verifone.messages.commands.EmvCapkeyStoreDataCommand;
import io.mpos.accessories.verifone.messages.commands.EmvSetConfigCommand;
import io.mpos.accessories.verifone.messages.responses.AckResponse;
import io.mpos.accessories.verifone.messages.responses.EmptyResponse;
import io.mpos.accessories.verifone.messages.responses.PlainResponse;
import io.mpos.accessories.verifone.messages.responses.SimpleOkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;

public class SetConfigurationExecutor implements Executor {

    /**
     * These fields are package-private so that SetConfigurationFailureExecutor can report to the
     * same listener for the same accessory.
     */
    final VerifoneE105PaymentAccessory accessory;
    final SystemSetConfigurationListener listener;

    /**
     * A private copy of the caller's list, reordered by sortRequirements; this sorted list is the
     * one reported on success.
     */
    private final List requirements;

    public SetConfigurationExecutor(VerifoneE105PaymentAccessory accessory, SystemSetConfigurationListener listener, List requirements) {
        this.accessory = accessory;
        this.listener = listener;
        // Copying first means the clear and addAll in sortRequirements leave the caller's list
        // unchanged.
        this.requirements = new ArrayList(requirements);
        sortRequirements();
    }

    @Override
    public void send() {
        final CardReceiptHandler clearHandler = new CardReceiptHandler(accessory, this);
        final CardHandler finishHandler = new CardHandler(accessory, this);

        // Null when no requirement name starts with "clear"; the two clear-data handlers then stay
        // null and are skipped below.
        byte[] configData = getClearData();
        AckResponseHandler configHandler = null;
        PlainResponseHandler storeConfigHandler = null;
        if (configData != null) {
            configHandler = new AckResponseHandler(accessory, this);
            configHandler.setCommand(new EmvAppGetConfigDataCommand(configData));
            storeConfigHandler = new PlainResponseHandler(accessory, this);
            storeConfigHandler.setCommand(new EmvCapkeyStoreDataCommand(configData));
            // The same combined bytes are sent by both commands; the store command runs only after
            // the first command's AckResponse.ok.
            configHandler.registerHandler(AckResponse.ok(), storeConfigHandler);
        }

        EmptyResponseHandler setTerminalHandler = null;
        // This is an exact name match, so only a requirement named "terminal" is used, and the
        // first one found wins.
        byte[] terminalData = getRequirementData("terminal");
        if (terminalData != null) {
            setTerminalHandler = new EmptyResponseHandler(accessory, this);
            setTerminalHandler.setCommand(new EmvSetConfigCommand(terminalData));
        }

        List appDatas = getRequirementDataList("aid");
        List setAppStatusHandlers = new ArrayList(appDatas.size());
        // Builds a linear chain in list order: each new handler is registered after the previous
        // one on AckResponse.ok. For example, AIDs a1, a2 and a3 give a1 -> a2 -> a3, and a3 is
        // linked onward further down.
        for (byte[] aid: (List<byte[]>)appDatas) {
            AckResponseHandler appDataHandler = new AckResponseHandler(accessory, this);
            appDataHandler.setCommand(new EmvAppGetConfigDataCommand(aid));

            if (setAppStatusHandlers.size() > 0) {
                ((AckResponseHandler)setAppStatusHandlers.get(setAppStatusHandlers.size() - 1)).registerHandler(AckResponse.ok(), appDataHandler);
            }
            setAppStatusHandlers.add(appDataHandler);
        }

        List capkeyDatas = getRequirementDataList("capkey");
        List capkeyDataHandlers = new ArrayList(capkeyDatas.size());
        // The CAPK handlers are chained the same way, linked on PlainResponse.ok instead.
        for (byte[] capkey: (List<byte[]>)capkeyDatas) {
            PlainResponseHandler capkeyDataHandler = new PlainResponseHandler(accessory, this);
            capkeyDataHandler.setCommand(new EmvCapkeyStoreDataCommand(capkey));

            if (capkeyDataHandlers.size() > 0) {
                ((PlainResponseHandler)capkeyDataHandlers.get(capkeyDataHandlers.size() - 1)).registerHandler(PlainResponse.ok(), capkeyDataHandler);
            }
            capkeyDataHandlers.add(capkeyDataHandler);
        }

        ResponseHandler nextCommand = null;
        ResponseHandler firstAppDataHandler = null;
        ResponseHandler lastAppDataHandler = null;
        // For an empty list, the first and last handlers stay null, which the ternaries below
        // treat as an absent step.
        if (setAppStatusHandlers.size() > 0) {
            firstAppDataHandler = (ResponseHandler) setAppStatusHandlers.get(0);
            lastAppDataHandler = (ResponseHandler) setAppStatusHandlers.get(setAppStatusHandlers.size() - 1);
        }

        ResponseHandler firstCapkeyDataHandler = null;
        ResponseHandler lastCapkeyDataHandler = null;
        if (capkeyDataHandlers.size() > 0) {
            firstCapkeyDataHandler = (ResponseHandler) capkeyDataHandlers.get(0);
            lastCapkeyDataHandler = (ResponseHandler) capkeyDataHandlers.get(capkeyDataHandlers.size() - 1);
        }

        // each step continues with the next present step; the finish handler ends the chain
        nextCommand = configHandler != null ? configHandler :
                setTerminalHandler != null ? setTerminalHandler :
                firstAppDataHandler != null ? firstAppDataHandler :
                firstCapkeyDataHandler != null ? firstCapkeyDataHandler :
                finishHandler;
        // The clear handler always leads to the first present step. For example, with no clear
        // data, no terminal, two AIDs and no CAPKs, the chain is clear -> aid1 -> aid2 -> finish.
        clearHandler.registerHandler(SimpleOkResponse.ok(), nextCommand);
        // Each later block links the end of a present step to the next present step in the same
        // fixed order, ending at finishHandler.
        if (storeConfigHandler != null) {
            nextCommand = setTerminalHandler != null ? setTerminalHandler :
                    firstAppDataHandler != null ? firstAppDataHandler :
                    firstCapkeyDataHandler != null ? firstCapkeyDataHandler :
                    finishHandler;
            storeConfigHandler.registerHandler(PlainResponse.ok(), nextCommand);
        }
        if (setTerminalHandler != null) {
            nextCommand = firstAppDataHandler != null ? firstAppDataHandler :
                    firstCapkeyDataHandler != null ? firstCapkeyDataHandler :
                    finishHandler;
            setTerminalHandler.registerHandler(EmptyResponse.ok(), nextCommand);
        }
        if (lastAppDataHandler != null) {
            nextCommand = firstCapkeyDataHandler != null ? firstCapkeyDataHandler :
                    finishHandler;
            lastAppDataHandler.registerHandler(AckResponse.ok(), nextCommand);
        }
        if (lastCapkeyDataHandler != null) {
            nextCommand = finishHandler;
            lastCapkeyDataHandler.registerHandler(PlainResponse.ok(), nextCommand);
        }

        // The chain starts only after every link is registered, so no response can arrive at an
        // unlinked handler.
        clearHandler.send();

    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // Any successful response reaching this method, normally the finish handler's, is treated
        // as completion of the whole chain.
        if (response.isSuccessful()) {
            listener.success(accessory, requirements, false);
        } else {
            new SetConfigurationFailureExecutor(this, response).send();
        }
    }

    private byte[] getClearData() {
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            // This is a prefix match, but only the first "clear" requirement is used; any later
            // ones are ignored.
            if (item.getName().startsWith("clear")) {
                return ByteHelper.append(item.getData(), item.getSignature());
            }
        }
        return null;
    }

    private byte[] getRequirementData(String name) {
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            if (item.getName().equals(name)) {
                return ByteHelper.append(item.getData(), item.getSignature());
            }
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when nothing matches; the order follows the sorted
     * requirements.
     */
    private List getRequirementDataList(String startsWith) {
        List items = new ArrayList();
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            if (item.getName().startsWith(startsWith)) {
                items.add(ByteHelper.append(item.getData(), item.getSignature()));
            }
        }
        return items;
    }

    /**
     * Regroups the requirements by prefix in the order terminal, aid, capkey, clear, keeping their
     * relative order within each group. The four prefixes cannot overlap, so none is added twice,
     * while names matching none are dropped. For example, [clear1, aidB, terminal, other] becomes
     * [terminal, aidB, clear1].
     */
    private void sortRequirements() {
        List sortedList = new ArrayList();
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            if (item.getName().startsWith("terminal")) {
                sortedList.add(item);
            }
        }
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            if (item.getName().startsWith("aid")) {
                sortedList.add(item);
            }
        }
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            if (item.getName().startsWith("capkey")) {
                sortedList.add(item);
            }
        }
        for (WhitelistAccessoryRequirement item : (List<WhitelistAccessoryRequirement>)requirements) {
            if (item.getName().startsWith("clear")) {
                sortedList.add(item);
            }
        }
        // The items are collected into a separate list first because this list is cleared before
        // they are added back.
        this.requirements.clear();
        this.requirements.addAll(sortedList);
    }

}
