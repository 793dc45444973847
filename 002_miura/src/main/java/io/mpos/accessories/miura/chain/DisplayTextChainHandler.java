/*
 * Shows lines of text on the accessory. start() sends a PrintLinesCommand frame built from the
 * constructor's strings. The MiuraResponseDisplayText reply is reported as success on SW code 16;
 * otherwise fail() reports a generic ACCESSORY_ERROR. For UTF-8 capable accessories, some
 * substrings are first swapped for device glyphs.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.PrintLinesCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;
import java.util.Map;

public class DisplayTextChainHandler extends AbstractMiuraChainHandler {

    /**
     * This is the caller's array itself, and replaceSymbols rewrites its elements in place.
     */
    private String[] texts;

    public DisplayTextChainHandler(final MiuraPaymentAccessory accessory,
                                   final String[] texts,
                                   final ChainHandlerCallback listener) {
        super(accessory, listener);
        this.texts = texts;
    }

    @Override
    public Class[] handledMessages() {
        Class[] handledClasses = {
                MiuraResponseDisplayText.class
        };
        return handledClasses;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if(response instanceof MiuraResponseDisplayText) {
            final boolean hasSwCode16 = this.hasSwCode16(response);
            if(!hasSwCode16) {
                // error
                this.fail();
                return;
            }

            // no error
            if(listener != null) {
                listener.onSuccess(this);
            }
        }
    }

    @Override
    public void start() {
        sendDisplayText();
    }

    private void sendDisplayText() {
        // Substitution happens only for UTF-8 accessories; otherwise the texts are sent unchanged.
        // The same flag is also handed to the command as its charset choice.
        if (accessory.supportsUTF8()) {
            replaceSymbols(texts);
        }
        PrintLinesCommand command = new PrintLinesCommand(texts, false, false);
        command.setUseDefaultCharset(accessory.supportsUTF8());
        CommandBlockFrame frame = command.toFrame();
        accessory.sendData(frame.serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        if(listener != null) {
            listener.onError(this, error);
        }
    }

    private void replaceSymbols(String[] texts) {
        String deltaCharacter = new String(new char[] { (char)0x81, (char)0x82 });
        String euroCharacter = new String(new char[] { (char)0x80 });

        HashMap<String, String> symbolMap = new HashMap<>();
        symbolMap.put("[OK]", "[\u2714]");
        symbolMap.put("\u20ac", euroCharacter);
        symbolMap.put("NFC", deltaCharacter);

        for(int i=0; i<texts.length; i++) {
            for(Map.Entry<String,String> entry : symbolMap.entrySet()) {
                texts[i] = texts[i].replace(entry.getKey(), entry.getValue());
            }
        }
    }
}
