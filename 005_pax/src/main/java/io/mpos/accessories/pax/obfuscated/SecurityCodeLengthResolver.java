/*
 * Gives the expected security code length for an account number: 4 for American Express, 3 for any
 * other scheme CardHelper reports.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;

public abstract class SecurityCodeLengthResolver {
	private static final int schemeCodeLength(String accountNumber) {
		PaymentDetailsScheme scheme;
		// An unrecognised scheme also yields 3.
		return (scheme = CardHelper.schemeForAccountNumber(accountNumber, true)) == PaymentDetailsScheme.AMERICAN_EXPRESS ? 4 : 3;
   }

   public static final int securityCodeLength(String accountNumber) {
      return schemeCodeLength(accountNumber);
   }
}
