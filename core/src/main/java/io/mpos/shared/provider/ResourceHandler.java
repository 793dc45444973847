package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

import java.util.List;

/**
 * The provider's whitelist: the accessory families it accepts, each with its requirements.
 */
public class ResourceHandler {

    private final List<WhitelistAccessory> mWhitelist;

    public ResourceHandler(List<WhitelistAccessory> whitelist) {
        mWhitelist = whitelist;
    }

    /**
     * @throws MposRuntimeException if the accessory's family is not whitelisted
     */
    public WhitelistAccessory getWhitelistAccessoryForAccessory(Accessory accessory) {
        for (WhitelistAccessory whitelistAccessory : mWhitelist) {
            if (whitelistAccessory.getAccessoryFamily() == accessory.getFamily()) {
                return whitelistAccessory;
            }
        }
        throw new MposRuntimeException(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory not whitelisted: " + accessory.getFamily()));
    }
}
