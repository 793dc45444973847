/*
 * Builds the online-decision APDU: a command template that always contains a TagMpiVipaDecision
 * created with true, optionally followed by one extra TLV. createApproved leaves the extra item
 * out and withItem supplies it; the header bytes are fixed.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaDecision;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

/**
 * Command for Vipa Online-Decision processing. <br />
 */
public final class VipaDecisionCommand implements VipaCommand {

    /**
     * Null for commands from createApproved; otherwise appended after the decision TLV.
     */
    private TlvObject   decisionItem;

    private VipaDecisionCommand() {
    }

    public static VipaDecisionCommand createApproved() {
        return new VipaDecisionCommand();
    }

    public static VipaDecisionCommand withItem(final TlvObject item) {
        final VipaDecisionCommand command = new VipaDecisionCommand();
        command.decisionItem = item;
        return command;
    }

    /**
     * The decision TLV is built with true in both factory cases; only the optional extra item
     * differs between commands.
     */
    public ApduCommand toApdu() {
        final TagMpiVipaTemplateCommand data = new TagMpiVipaTemplateCommand();
        data.addItem(new TagMpiVipaDecision(true));
        if (decisionItem != null) {
            data.addItem(decisionItem);
        }

        return new ApduCommand((byte) 0xC0, (byte) 0xA1,
            (byte)0x00, (byte)0x00, data.serialize());
    }
}
