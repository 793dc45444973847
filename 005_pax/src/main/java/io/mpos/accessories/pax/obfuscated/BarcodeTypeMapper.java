/*
 * Converts a receipt layout barcode type into the integer code the PAX side expects, taken from
 * the matching PosLinkBarcodeType constant.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.accessories.pax.poslink.api.model.PosLinkBarcodeType;
import io.mpos.transactions.receipts.PrintLayout;

import kotlin.NoWhenBranchMatchedException;

public  abstract class BarcodeTypeMapper {

	private static final int mapBarcodeType(PrintLayout.Section.Barcode.Type barcodeType) {

		// Each of the six types maps to the PosLinkBarcodeType of the same name. A null argument
		// throws NullPointerException at the switch, and any unlisted type throws
		// NoWhenBranchMatchedException.
		switch (barcodeType) {
			case CODE39:
				return PosLinkBarcodeType.CODE39.getPaxValue();
			case CODE128:
				return PosLinkBarcodeType.CODE128.getPaxValue();
			case EAN13:
				return PosLinkBarcodeType.EAN13.getPaxValue();
			case EAN128:
				return PosLinkBarcodeType.EAN128.getPaxValue();
			case PDF417:
				return PosLinkBarcodeType.PDF417.getPaxValue();
			case QRCODE:
				return PosLinkBarcodeType.QRCODE.getPaxValue();
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	public static final int toPaxBarcodeType(PrintLayout.Section.Barcode.Type barcodeType) {
		return mapBarcodeType(barcodeType);
	}
}
