/*
 * Integer constants for the terminal mode, compared against in AuthorizeTransactionCommand.
 */
package io.mpos.accessories.miura.messages.commands;

public final class TerminalMode {

    public static final int OFFLINE = 1;

    public static final int ONLINE = 2;

}
