/*
 * Converts SDK model objects into their PosLink counterparts: screen coordinates, secure field UI
 * styling, workflow type and transaction type. Each public to-method simply delegates to a private
 * map-method. The class holds no state, so the conversions can be called in any order and in any
 * combination. Enum conversions match by constant name, while the object conversions copy fields
 * one by one into a new PosLink instance.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.accessories.components.interaction.ScreenCoordinates;
import io.mpos.accessories.pax.poslink.api.model.PosLinkScreenCoordinates;
import io.mpos.accessories.pax.poslink.api.model.PosLinkSecureFieldUiConfiguration;
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionType;
import io.mpos.accessories.pax.poslink.api.model.PosLinkWorkflowType;
import io.mpos.shared.accessories.SecureFieldUiConfiguration;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

public  abstract class PosLinkModelMapper {

	/**
	 * Copies x, y, width and height in that order into a new object; a null argument throws
	 * NullPointerException.
	 */
	private static final PosLinkScreenCoordinates mapScreenCoordinates(ScreenCoordinates mposScreenCoodirnates) {
		return new PosLinkScreenCoordinates(mposScreenCoodirnates.getX(), mposScreenCoodirnates.getY(), mposScreenCoodirnates.getWidth(), mposScreenCoodirnates.getHeight());
	}

	private static final PosLinkSecureFieldUiConfiguration mapSecureFieldUiConfiguration(SecureFieldUiConfiguration secureFieldUiConfiguration) {

		// The argument order is stroke colour, stroke width, corner radius, then left, right, top
		// and bottom padding. Swapping two arguments of the same type would still compile but
		// misplace values.
		return new PosLinkSecureFieldUiConfiguration(
				secureFieldUiConfiguration.getStrokeColor(),
				secureFieldUiConfiguration.getStrokeWidth(),
				secureFieldUiConfiguration.getCornerRadius(),
				secureFieldUiConfiguration.getPaddingLeft(),
				secureFieldUiConfiguration.getPaddingRight(),
				secureFieldUiConfiguration.getPaddingTop(),
				secureFieldUiConfiguration.getPaddingBottom());
	}

	private static final PosLinkWorkflowType mapWorkflowType(TransactionWorkflowType workflowType) {
		// Matches by constant name, so PosLinkWorkflowType must declare every
		// TransactionWorkflowType name; an unmatched name makes valueOf throw
		// IllegalArgumentException.
		return PosLinkWorkflowType.valueOf(workflowType.name());
	}

	private static final PosLinkTransactionType mapTransactionType(TransactionType transactionType) {
		// Same name-based match. Adding a TransactionType constant without adding it to
		// PosLinkTransactionType makes this throw IllegalArgumentException.
		return PosLinkTransactionType.valueOf(transactionType.name());
	}

	public static final PosLinkWorkflowType toPosLinkWorkflowType(TransactionWorkflowType workflowType) {
		return mapWorkflowType(workflowType);
	}

	public static final PosLinkTransactionType toPosLinkTransactionType(TransactionType transactionType) {
		return mapTransactionType(transactionType);
	}

	public static final PosLinkScreenCoordinates toPosLinkScreenCoordinates(ScreenCoordinates screenCoordinates) {
		return mapScreenCoordinates(screenCoordinates);
	}

	public static final PosLinkSecureFieldUiConfiguration toPosLinkSecureFieldUiConfiguration(SecureFieldUiConfiguration secureFieldUiConfiguration) {
		return mapSecureFieldUiConfiguration(secureFieldUiConfiguration);
	}

}
