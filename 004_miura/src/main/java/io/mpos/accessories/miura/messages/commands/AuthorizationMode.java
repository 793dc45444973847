/*
 * Integer constants that choose how AmountAuthorizeCommand builds its authorisation command.
 */
package io.mpos.accessories.miura.messages.commands;

public final class AuthorizationMode {
    public static final int ALTERNATE_TYPE = 1;
    public static final int DEFAULT_TYPE = 2;
}
