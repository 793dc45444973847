/*
 * Part of the Miura reader stand-in (see MiuraReaderStandIn): the card, transaction, PIN, key and number-entry
 * commands, answered from the command's data and the reader's settings (the card presented, its PAN, expiry,
 * cardholder name and track 2, the PIN entered, the keys pressed, whether the card approves offline or goes online).
 */
package stubs.miura;

import java.io.IOException;

class MiuraCardCommands {

    private final MiuraReaderStandIn reader;

    MiuraCardCommands(MiuraReaderStandIn reader) {
        this.reader = reader;
    }

    /**
     * Answers the command if it is one of these.
     * @return false if it is not
     */
    boolean handle(int cla, int ins, int p1, int p2, byte[] data) throws IOException {
        return false;
    }
}
