package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.messages.commands.AuthorizationMode;

/**
 * Modes of the miura terminal, held in {@link AbstractMiuraHandler#mode}.
 */
public final class TerminalMode {
    public static final int DEFAULT = AuthorizationMode.DEFAULT_TYPE;
}
