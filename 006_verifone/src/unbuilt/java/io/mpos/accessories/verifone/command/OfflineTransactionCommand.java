/*
 * Builds the offline-transaction message for a transaction. It relies on EmvStartCommand, which is
 * given null as its second argument, to produce the item payload and serialize it. buildTlv takes
 * the single object from createTlvPayload and wraps it in a container tagged TagType.TLV.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

public class OfflineTransactionCommand extends EmvStartCommand {

    public OfflineTransactionCommand(final DefaultTransaction transaction) {
        super(transaction, null);
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.EMV_OFFLINE_TRANSACTION.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        // The body comes from the parent's serializeTlv rather than being built here.
        return iJackCommandMessage.getCommand(serializeTlv());
    }

    /**
     * If createTlvPayload returns null, the container is returned with no items.
     */
    @Override
    protected ConstructedTlv buildTlv() {
        ConstructedTlv tlvBuilder = new ConstructedTlv(new byte[]{ TagType.TLV.getCode() });

        TlvObject startCommandData = createTlvPayload();
        if (startCommandData != null) {
            tlvBuilder.addItems(new TlvObject[] { startCommandData });
        }
        return tlvBuilder;
    }

}
