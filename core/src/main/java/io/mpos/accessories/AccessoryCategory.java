/*
 * Categories of accessory; GENERIC is the only one defined here.
 */
package io.mpos.accessories;

public enum AccessoryCategory {
    GENERIC
}
