/*
 * Callback receiving either an ApplicationInformation result or an aborted notice.
 */
package io.mpos.accessories.pax.obfuscated;

import io.mpos.paymentdetails.ApplicationInformation;

public interface ApplicationInformationListener {
   void onApplicationInformation(ApplicationInformation applicationInformation);

   void aborted();
}
