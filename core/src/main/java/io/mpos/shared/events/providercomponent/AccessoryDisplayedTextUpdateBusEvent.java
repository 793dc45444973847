/*
 * Immutable event that carries the lines on an accessory's display and the kind of update, plus
 * the PIN entry's support object when the update belongs to a PIN entry.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;

/**
 * The accessory's display changed: for a PIN entry, with the entry's state.
 */
public class AccessoryDisplayedTextUpdateBusEvent {

    private final String[] mText;
    private final DisplayUpdateType mType;
    /**
     * Null unless the event was built with the PIN constructor and given a non-null support.
     */
    private final DefaultPINDisplayUpdateSupport mPinDisplayUpdateSupport;

    public AccessoryDisplayedTextUpdateBusEvent(String[] text, DisplayUpdateType type, DefaultPINDisplayUpdateSupport pinDisplayUpdateSupport) {
        mText = text;
        mType = type;
        mPinDisplayUpdateSupport = pinDisplayUpdateSupport;
    }

    /**
     * A text shown on the accessory's display.
     */
    public AccessoryDisplayedTextUpdateBusEvent(String[] text, DisplayUpdateType type, DefaultDisplayUpdateSupport displayUpdateSupport) {
        // The cast picks the PIN constructor, since a bare null would fit both constructors; the
        // support passed here is not kept, so getPinDisplayUpdateSupport returns null for these
        // events.
        this(text, type, (DefaultPINDisplayUpdateSupport) null);
    }

    public String[] getText() {
        return mText;
    }

    public DisplayUpdateType getType() {
        return mType;
    }

    public DefaultPINDisplayUpdateSupport getPinDisplayUpdateSupport() {
        return mPinDisplayUpdateSupport;
    }
}
