/*
 * Sends the offline step of an EMV transaction. It reuses the start-transaction setup but sends
 * EMV_OFFLINE_TRANSACTION instead. It overrides buildTlv, so the inherited getTlvBytes serializes
 * a container that holds only the PIN parameter, and only if one was set through setPinParam.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

public class OfflineTransactionCommand extends StartTransactionCommand {

    public OfflineTransactionCommand(final DefaultTransaction transaction) {
        // A null counter keeps the parent's default of 0, and the overridden buildTlv leaves the
        // counter out of the payload.
        super(transaction, null);
    }

    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = IJackCommand.EMV_OFFLINE_TRANSACTION.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getTlvBytes());
    }

    @Override
    protected ConstructedTlv buildTlv() {
        ConstructedTlv tlv = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});
        TlvObject pinParamTlv = createPinParamTlv();
        if(pinParamTlv != null) {
            tlv.addItems(pinParamTlv);
        }
        return tlv;
    }
}
