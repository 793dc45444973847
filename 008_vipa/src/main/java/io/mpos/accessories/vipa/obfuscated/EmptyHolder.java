/*
 * A final class with no fields or methods, so its instances carry no state.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class EmptyHolder {
}
