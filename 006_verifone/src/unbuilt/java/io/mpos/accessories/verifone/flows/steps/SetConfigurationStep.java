/*
 * Writes EMV configuration to the E105 from whitelist requirements and reports the outcome to a
 * SystemSetConfigurationListener. The constructor copies and reorders the list. run turns each
 * requirement's data and signature into a command handler and links them into one chain, starting
 * at a ConfigHandler and ending at an InfoHandler; every handler calls back into this step.
 * onResponse reports success with the filtered list, or hands a failure to
 * SetConfigurationRetryStep, which reads the package-private accessory and listener.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.EmvAppGetConfigDataCommand;
import io.mpos.accessories.verifone.command.EmvCapkeyStoreKeyDataCommand;
import io.mpos.accessories.verifone.command.EmvSetConfigCommand;
import io.mpos.accessories.verifone.flows.CommandHandler;
import io.mpos.accessories.verifone.flows.ConfigHandler;
import io.mpos.accessories.verifone.flows.ErrorResponseHandler;
import io.mpos.accessories.verifone.flows.ExchangeFlow;
import io.mpos.accessories.verifone.flows.FailureHandler;
import io.mpos.accessories.verifone.flows.InfoHandler;
import io.mpos.accessories.verifone.response.AcknowledgeResponse;
import io.mpos.accessories.verifone.response.ConfirmResponse;
import io.mpos.accessories.verifone.response.GenericResponse;
import io.mpos.accessories.verifone.response.StatusResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;

public class SetConfigurationStep implements Step {

    final VerifoneE105PaymentAccessory accessory;
    final SystemSetConfigurationListener listener;

    /**
     * Raw list whose elements are cast to WhitelistAccessoryRequirement wherever they are read, so
     * any other element type throws ClassCastException. After construction it holds only terminal,
     * aid, capkey and clear entries, in that order.
     */
    private final List requirements;

    public SetConfigurationStep(VerifoneE105PaymentAccessory accessory, SystemSetConfigurationListener listener, List requirements) {
        this.accessory = accessory;
        this.listener = listener;
        // Copied first, so the reorder below does not touch the caller's list.
        this.requirements = new ArrayList(requirements);

        filterRequirements();
    }

    @Override
    public void run() {
        ConfigHandler setConfig = new ConfigHandler(accessory, this);
        InfoHandler getInfo = new InfoHandler(accessory, this);

        // The same joined bytes go into an EmvAppGetConfigDataCommand and, after an OK status, an
        // EmvCapkeyStoreKeyDataCommand.
        byte[] clear = findClearRequirement();
        ErrorResponseHandler getAppConfig = null;
        FailureHandler delKey = null;

        if (clear != null) {
            getAppConfig = new ErrorResponseHandler(accessory, this);
            getAppConfig.setCommand(new EmvAppGetConfigDataCommand(clear));

            delKey = new FailureHandler(accessory, this);
            delKey.setCommand(new EmvCapkeyStoreKeyDataCommand(clear));

            getAppConfig.registerHandler(StatusResponse.createOk(), delKey);
        }

        // Exact name match, unlike the prefix matches used for aid and capkey, so only an entry
        // named exactly terminal is sent.
        byte[] terminalConfig = findRequirement("terminal");
        ExchangeFlow setCapabilities = null;

        if (terminalConfig != null) {
            setCapabilities = new ExchangeFlow(accessory, this);
            setCapabilities.setCommand(new EmvSetConfigCommand(terminalConfig));
        }

        List aidConfigs = findRequirements("aid");
        List<ErrorResponseHandler> getAppConfigs = new ArrayList<>(aidConfigs.size());

        // Each new aid handler is registered under an OK status on the previous one, so entries A,
        // B, C run as A, then B, then C. A is first in getAppConfigs and C is last.
        for (Object aidConfig : aidConfigs) {
            ErrorResponseHandler getAppConfig2 = new ErrorResponseHandler(accessory, this);
            getAppConfig2.setCommand(new EmvAppGetConfigDataCommand((byte[]) aidConfig));

            if (getAppConfigs.size() > 0) {
                ErrorResponseHandler handler = getAppConfigs.get(getAppConfigs.size() - 1);
                handler.registerHandler(StatusResponse.createOk(), getAppConfig2);
            }
            getAppConfigs.add(getAppConfig2);
        }

        List capkeyConfigs = findRequirements("capkey");
        List<FailureHandler> storeKeys = new ArrayList<>(capkeyConfigs.size());

        // Capkey handlers chain the same way, but under a generic OK response instead of a status
        // OK.
        for (Object capkeyConfig : capkeyConfigs) {
            FailureHandler storeKey = new FailureHandler(accessory, this);
            storeKey.setCommand(new EmvCapkeyStoreKeyDataCommand((byte[]) capkeyConfig));

            if (storeKeys.size() > 0) {
                FailureHandler handler = storeKeys.get(storeKeys.size() - 1);
                handler.registerHandler(GenericResponse.createOk(), storeKey);
            }
            storeKeys.add(storeKey);
        }

        // The first and last handler of each group join the groups below. They stay null for an
        // empty group, which is what the fallback expressions test.
        CommandHandler firstAppConfig = null;
        CommandHandler lastAppConfig = null;
        if (getAppConfigs.size() > 0) {
            firstAppConfig = getAppConfigs.get(0);
            lastAppConfig = getAppConfigs.get(getAppConfigs.size() - 1);
        }
        CommandHandler firstStoreKey = null;
        CommandHandler lastStoreKey = null;
        if (storeKeys.size() > 0) {
            firstStoreKey = storeKeys.get(0);
            lastStoreKey = storeKeys.get(storeKeys.size() - 1);
        }

        // Chain: clear -> terminal -> aids -> capkeys -> info, skipping absent parts
        setConfig.registerHandler(AcknowledgeResponse.createOk(), (getAppConfig != null) ? getAppConfig :
                                                                  ((setCapabilities != null) ? setCapabilities :
                                                                   ((firstAppConfig != null) ? firstAppConfig :
                                                                    ((firstStoreKey != null) ? firstStoreKey : getInfo))));

        // Each link falls through to the next group that is present. With only a terminal entry
        // and two capkeys the run goes ConfigHandler, terminal, capkey one, capkey two,
        // InfoHandler. An empty list goes from ConfigHandler straight to InfoHandler.
        if (delKey != null) {
            delKey.registerHandler(GenericResponse.createOk(),
                                   ((setCapabilities != null) ? setCapabilities : ((firstAppConfig != null) ? firstAppConfig :
                                                                                   ((firstStoreKey != null) ? firstStoreKey : getInfo))));
        }
        if (setCapabilities != null) {
            setCapabilities.registerHandler(ConfirmResponse.createOk(),
                                            (firstAppConfig != null) ? firstAppConfig : ((firstStoreKey != null) ? firstStoreKey : getInfo));
        }
        if (lastAppConfig != null) {
            lastAppConfig.registerHandler(StatusResponse.createOk(), ((firstStoreKey != null) ? firstStoreKey : getInfo));
        }
        if (lastStoreKey != null) {
            lastStoreKey.registerHandler(GenericResponse.createOk(), getInfo);
        }

        setConfig.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        if (response.isSuccess()) {
            // Reports the filtered, reordered list, not the caller's original one.
            listener.success(accessory, requirements, false);
        } else {
            new SetConfigurationRetryStep(this, response).run();
        }
    }

    /**
     * Returns the first clear-prefixed entry's data and signature joined by ByteHelper.append, or
     * null when none exists. Any later clear entries are ignored.
     */
    private byte[] findClearRequirement() {
        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().startsWith("clear")) {
                return ByteHelper.append(((WhitelistAccessoryRequirement) requirement).getData(),
                                         ((WhitelistAccessoryRequirement) requirement).getSignature());
            }
        }

        return null;
    }

    private byte[] findRequirement(String name) {
        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().equals(name)) {
                return ByteHelper.append(((WhitelistAccessoryRequirement) requirement).getData(),
                                         ((WhitelistAccessoryRequirement) requirement).getSignature());
            }
        }

        return null;
    }

    /**
     * Joins data and signature for each entry whose name starts with the prefix, in list order.
     * With no match it returns an empty list, never null, so the loops in run add no handlers.
     */
    private List findRequirements(String name) {
        List result = new ArrayList();

        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().startsWith(name)) {
                result.add(ByteHelper.append(((WhitelistAccessoryRequirement) requirement).getData(),
                                             ((WhitelistAccessoryRequirement) requirement).getSignature()));
            }
        }

        return result;
    }

    // Keeps only known requirements, ordered terminal, aid, capkey, clear
    private void filterRequirements() {
        // One pass per prefix rebuilds the order, and entries with any other name are never
        // copied. Example: clear, aid1, other, terminal becomes terminal, aid1, clear.
        List temp = new ArrayList();

        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().startsWith("terminal")) {
                temp.add(requirement);
            }
        }
        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().startsWith("aid")) {
                temp.add(requirement);
            }
        }
        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().startsWith("capkey")) {
                temp.add(requirement);
            }
        }
        for (Object requirement : requirements) {
            if (((WhitelistAccessoryRequirement) requirement).getName().startsWith("clear")) {
                temp.add(requirement);
            }
        }

        // Refilled in place because the field is final.
        requirements.clear();
        requirements.addAll(temp);
    }
}
