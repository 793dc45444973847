/*
 * Callback through which an InteracAccountType result is delivered.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.paymentdetails.InteracAccountType;

public interface InteracAccountTypeListener {
	void onAccountType(InteracAccountType accountType);
}
