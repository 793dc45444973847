/*
 * Builds a header-only APDU with class 0xD0, instruction 0x60 and P2 0x01. Its P1 byte is chosen
 * from which card interfaces are in the given set, and other set members are ignored.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.EnumSet;

public final class ActiveInterfaceCommand implements VipaCommand {

    private EnumSet<ActiveInterface> activeInterfaces;

    public ActiveInterfaceCommand(EnumSet<ActiveInterface> activeInterfaces) {
        this.activeInterfaces = activeInterfaces;
    }

    @Override
    public final ApduCommand toApdu() {

        int tag5;

        // Both ICC and MAGSTRIPE give 0x1D, ICC alone 0x5D, MAGSTRIPE alone 0x9D, and a set with
        // neither gives 0. A null set throws on this first contains call.
        if (activeInterfaces.contains(ActiveInterface.ICC) && activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
            tag5 = 0x1d;
        } else if (activeInterfaces.contains(ActiveInterface.ICC)) {
            tag5 = 0x5d;
        } else if (activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
            tag5 = 0x9d;
        } else {
            tag5 = 0;
        }

        return new ApduCommand((byte) 0xd0, (byte) 0x60, (byte) tag5, (byte) 0x01);
    }
}
