/*
 * Success and failure callbacks whose result is a Locale; it declares no member of its own.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;

import java.util.Locale;

public interface LanguageSwitchListener extends GenericOperationSuccessFailureListener<Accessory, Locale> {
}
