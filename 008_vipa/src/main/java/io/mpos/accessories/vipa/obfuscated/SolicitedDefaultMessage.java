/*
 * Expects a solicited response carrying the HtmlDisplayResultTlv.tagNumber tag. It also exposes
 * one shared DEFAULT holder instance.
 */
package io.mpos.accessories.vipa.obfuscated;

import org.jetbrains.annotations.NotNull;

public final class SolicitedDefaultMessage implements ExpectedResponse {

    public static final class DefaultsHolder {
        private DefaultsHolder() {
        }

        /**
         * The marker byte is ignored; this constructor only delegates to the private no-argument
         * one.
         */
        public DefaultsHolder(byte marker) {
            this();
        }
    }

    @NotNull
    public static final DefaultsHolder DEFAULT = new DefaultsHolder((byte) 0);

    @NotNull
    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.SOLICITED;
    }

    @NotNull
    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(HtmlDisplayResultTlv.tagNumber));
    }

}
