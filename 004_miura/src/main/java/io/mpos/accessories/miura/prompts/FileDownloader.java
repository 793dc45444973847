/*
 * Downloads named files from the reader one after another, maps interaction prompts to reader
 * prompt codes and rewrites text for the reader's display. Files are queued with addFile, and
 * startDownload registers a FileDownloadHandler for the file at the current index. This object is
 * the handler's ResultListener, so onSuccess removes the handler and starts the next file, and
 * after the last one the optional SuccessFailureListener gets onSuccess(null). An error removes
 * the handler and stops the sequence with onFailure.
 */
package io.mpos.accessories.miura.prompts;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.FileDownloadHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileDownloader implements ResultListener {

    /**
     * Queued files, created with only a name; findFile looks them up by name.
     */
    private List files = Collections.synchronizedList(new ArrayList());
    /**
     * Position of the file being downloaded; it is never reset, so a later startDownload continues
     * from here.
     */
    private int index;
    private SuccessFailureListener listener;
    private MiuraPaymentAccessory accessory;

    public FileDownloader(final MiuraPaymentAccessory accessory, final SuccessFailureListener listener) {
        super();
        this.accessory = accessory;
        this.listener = listener;
    }

    public FileDownloader(final MiuraPaymentAccessory accessory) {
        this(accessory, null);
    }

    public void addFile(final String filename) {
        AccessoryFile accessoryFile = new AccessoryFile(filename, null);
        this.files.add(accessoryFile);
    }

    public void startDownload() {
        // log message that is built but not written anywhere
        new StringBuilder("Downloading file: ").append(((AccessoryFile) this.files.get(this.index)).getFilename());
        // Needs a file at the current index; with an empty queue the get throws
        // IndexOutOfBoundsException.
        FileDownloadHandler fileDownloadHandler = new FileDownloadHandler(
                this.accessory, this, (AccessoryFile) this.files.get(this.index));
        this.accessory.addAndSetupChainHandler(fileDownloadHandler);
    }

    @Override
    public void onSuccess(final AbstractMiuraHandler handler) {
        // log message that is built but not written anywhere
        new StringBuilder("Downloading of file done: ").append(((AccessoryFile) this.files.get(this.index)).getFilename());
        this.accessory.removeChainHandler(handler);
        // For example, with three files, success on the third makes index 3, which equals the size
        // and ends the run.
        this.index++;

        if (this.index >= this.files.size()) {
            if (this.listener != null) {
                this.listener.onSuccess(null);
            }

        } else {
            this.startDownload();
        }

    }

    @Override
    public void onError(final AbstractMiuraHandler handler, final MposError mposError) {
        // The index is not advanced, so the failed file stays the current one.
        this.accessory.removeChainHandler(handler);
        if (this.listener != null) {
            this.listener.onFailure(mposError);
        }
    }

    public AccessoryFile findFile(final String filename) {
        Iterator it = this.files.iterator();
        AccessoryFile accessoryFile;
        do {
            if (!it.hasNext()) {
                return null;
            }
            accessoryFile = (AccessoryFile) it.next();
        } while (!accessoryFile.getFilename().equals(filename));
        return accessoryFile;
    }

    public void setListener(final SuccessFailureListener listener) {
        this.listener = listener;
    }

    public static PromptCode toPromptCode(final InteractionPrompt interactionPrompt) {
        // A null prompt gives null, while any prompt without a case of its own gives EMPTY.
        if (interactionPrompt == null) {
            return null;
        }
        switch (interactionPrompt) {
            case EMPTY:
                return PromptCode.EMPTY;
            case ENTER_TIP:
                return PromptCode.ASK_FOR_TIP_AMOUNT;
            case ENTER_MOBILE_NUMBER:
                return PromptCode.ASK_FOR_MOBILE_NUMBER;
            case ENTER_TABLE_NUMBER:
                return PromptCode.ASK_FOR_TABLE_NUMBER;
            case ENTER_AMOUNT:
                return PromptCode.ASK_FOR_AMOUNT;
            default:
                return PromptCode.EMPTY;
        }
    }

    // Replaces symbols with the reader's own display characters.
    public static void replaceSymbols(final String[] lines) {
        String nfcSymbol = new String(new char[]{'\u0081', '\u0082'});
        String euroSymbol = new String(new char[]{'\u0080'});

        // Each line is rewritten in place with every mapping in turn, in the HashMap's unspecified
        // order.
        HashMap map = new HashMap();
        map.put("[OK]", "[\u2714]");
        map.put("\u20ac", euroSymbol);
        map.put("NFC", nfcSymbol);
        for (int i = 0; i < lines.length; ++i) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                lines[i] = lines[i].replace((CharSequence) entry.getKey(), (CharSequence) entry.getValue());
            }
        }

    }

}
