/*
 * Translates a PosLink contactless indicator state into the SDK's ContactlessIndicatorState,
 * matching each constant to the one with the same name.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.accessories.pax.poslink.api.model.PosLinkContactlessIndicatorState;
import io.mpos.paymentdetails.ContactlessIndicatorState;

import kotlin.NoWhenBranchMatchedException;

public  abstract class ContactlessIndicatorMapper {

	private static final ContactlessIndicatorState mapIndicatorState(PosLinkContactlessIndicatorState indicatorState) {

		// Six states are covered. A constant added to PosLinkContactlessIndicatorState without a
		// case here throws NoWhenBranchMatchedException, and null throws NullPointerException at
		// the switch.
		switch (indicatorState) {
			case DISABLED:
				return ContactlessIndicatorState.DISABLED;
			case OFF:
				return ContactlessIndicatorState.OFF;
			case IDLE:
				return ContactlessIndicatorState.IDLE;
			case WAITING_FOR_CARD:
				return ContactlessIndicatorState.WAITING_FOR_CARD;
			case COMPLETED:
				return ContactlessIndicatorState.COMPLETED;
			case ERROR:
				return ContactlessIndicatorState.ERROR;
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	public static final ContactlessIndicatorState toIndicatorState(PosLinkContactlessIndicatorState indicatorState) {
		return mapIndicatorState(indicatorState);
	}
}
