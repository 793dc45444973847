/*
 * Derives PosLink values from a DefaultTransaction: a coarse status, and an authorization response
 * built from the transaction's ICC response data.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.accessories.pax.poslink.api.model.PosLinkAuthorizationResponse;
import io.mpos.accessories.pax.poslink.api.model.PosLinkTransactionStatus;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;

public  abstract class PosLinkTransactionMapper {

	private static final PosLinkTransactionStatus mapTransactionStatus(DefaultTransaction transaction) {
		TransactionStatus status = transaction.getStatus();
		// A missing status is reported as OTHER rather than failing, so a transaction without a
		// status still maps.
		if (status == null) {
			return PosLinkTransactionStatus.OTHER;
		} else {
			// Only PENDING, APPROVED and DECLINED keep their meaning; every other status collapses
			// to OTHER.
			switch(status) {
			case PENDING:
				return PosLinkTransactionStatus.PENDING;
			case APPROVED:
				return PosLinkTransactionStatus.APPROVED;
			case DECLINED:
				return PosLinkTransactionStatus.DECLINED;
			default:
				return PosLinkTransactionStatus.OTHER;
			}
		}
	}

	private static final PosLinkAuthorizationResponse buildAuthorizationResponse(DefaultTransaction transaction) {
		// Response code, authorization data and the two scripts are read from this wrapper and
		// passed in that order to the response constructor.
		IccResponseData data = new IccResponseData(transaction);
		return new PosLinkAuthorizationResponse(data.getAuthResponseCode(), data.getAuthData(),data.getScript1(),data.getScript2());
	}

	public static final PosLinkAuthorizationResponse toAuthorizationResponse(DefaultTransaction transaction) {
		return buildAuthorizationResponse(transaction);
	}

	public static final PosLinkTransactionStatus toPosLinkTransactionStatus(DefaultTransaction transaction) {
		return mapTransactionStatus(transaction);
	}
}
