/*
 * Queries the reader for contactless kernel hash values and reports them to a CollectionListener
 * as ConfigurationItem entries. start sends a MiuraInitCommand packet. The
 * MiuraResponseGetContactlessKernelHashValues reply is wrapped into a typed response, and its hash
 * map is filtered to keys containing "emvl2k", which are then renamed. A reply that is not ok is
 * reported as an empty set, not as a failure.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CollectionListener;
import io.mpos.accessories.miura.obfuscated.MiuraInitCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetContactlessKernelHashValues;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GetContactlessKernelHashOperation extends AbstractMiuraHandler {

    private CollectionListener listener;

    public GetContactlessKernelHashOperation(MiuraPaymentAccessory accessory, CollectionListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetContactlessKernelHashValues.class};
    }

    @Override
    public void processResponse(MiuraResponse message) {
        if (message instanceof MiuraResponseGetContactlessKernelHashValues) {
            // A reply that is not ok gives the listener onSetReceived with no items, rather than
            // onFailure.
            if (message != null && !isOkResponse(message)) {
                notifyResult(new HashSet<ConfigurationItem>());
                return;
            }

            if (!isOkResponse(message)) {
                failWithAccessoryError();
                return;
            }

            MiuraResponseGetContactlessKernelHashValues response;
            try {
                // If wrap throws MiuraResponseException, the operation fails with an accessory
                // error and nothing is reported.
                response = MiuraResponseGetContactlessKernelHashValues.wrap(message);
            }catch (MiuraResponseException e) {
                failWithAccessoryError();
                return;
            }

            Map<String, String> parameters = response.getKernelHashes();
            Set<ConfigurationItem> resultItems = new HashSet<>();
            // Keys are matched without regard to case, and every "emvl2k" is replaced, so
            // "EMVL2K2" becomes "nfc.kernel.2". The map value goes in the item's third slot, and
            // keys without that text are dropped.
            for (String key : parameters.keySet()) {
                String lower = key.toLowerCase();
                if (lower.contains("emvl2k")) {
                    String normalizedKey = lower.replace("emvl2k", "nfc.kernel.");
                    String version = parameters.get(key);
                    ConfigurationItem item = new ConfigurationItem(normalizedKey, null, version, null);
                    resultItems.add(item);
                }
            }

            notifyResult(resultItems);
        }
    }

    @Override
    public void start() {
        MiuraInitCommand request = new MiuraInitCommand();
        accessory.sendData(request.toPacket().serialize(), true);
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) listener.onFailure(GetContactlessKernelHashOperation.this, error);
    }

    /**
     * Used by both the empty-result path and the normal path. The set is dropped when no listener
     * is attached.
     */
    private void notifyResult(Set<ConfigurationItem> items) {
        if (listener != null) {
            listener.onSetReceived(GetContactlessKernelHashOperation.this, items);
        }
    }
}
