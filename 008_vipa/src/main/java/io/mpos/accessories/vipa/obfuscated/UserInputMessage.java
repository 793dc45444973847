package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;

/**
 * A key the cardholder pressed while the terminal waited: unsolicited E0{DFA205 key}. The key codes are ASCII's:
 * ESC (the red key) cancels, CR (the green key) enters, BS (the yellow key) goes back.
 */
public final class UserInputMessage implements ExpectedResponse {

    public enum Action {
        CANCEL((byte) 0x1B),
        ENTER((byte) 0x0D),
        BACKSPACE((byte) 0x08);

        private final byte code;

        Action(byte code) {
            this.code = code;
        }

        /**
         * @return the action of the key code, or null for another key
         */
        public static Action fromByte(byte code) {
            for (Action action : values()) {
                if (action.code == code) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * The keys that stop a contactless transaction: cancel it, or go to the application selection.
     */
    public enum Selection {
        CANCEL,
        BACKSPACE
    }

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xE0, new TagNode(KeyPressed.tagNumber)));
    }

    /**
     * @return the action of the key in the message, or null if it holds no key or another key
     */
    public static Action parseAction(TlvObject tlv) {
        PrimitiveTlv key = TagExtractor.extractFirstPrimitive(KeyPressed.TAG, tlv);
        if (key == null || key.getValue().length == 0) {
            return null;
        }
        return Action.fromByte(KeyPressed.fromTlv(key).getValue()[0]);
    }

    /**
     * @return CANCEL or BACKSPACE for those keys, else null
     */
    public static Selection parseSelection(TlvObject tlv) {
        Action action = parseAction(tlv);
        if (action == Action.CANCEL) {
            return Selection.CANCEL;
        }
        return action == Action.BACKSPACE ? Selection.BACKSPACE : null;
    }
}
