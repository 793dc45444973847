/*
 * Maps the card-processing module's active card interface one to one onto the POSLink interface
 * value for magstripe, chip and contactless.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.pax.poslink.api.model.PosLinkActiveInterface
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule

/**
 * The when is exhaustive over the enum, so a new constant in the source enum stops compiling until
 * it gets a mapping here.
 */
fun AbstractCardProcessingModule.ActiveInterface.toPosLinkInterface(): PosLinkActiveInterface = when (this) {
                AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE -> PosLinkActiveInterface.MAGSTRIPE
                AbstractCardProcessingModule.ActiveInterface.ICC -> PosLinkActiveInterface.ICC
                AbstractCardProcessingModule.ActiveInterface.NFC -> PosLinkActiveInterface.NFC
        }
