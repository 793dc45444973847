package io.mpos.accessories.components.interaction

/**
 * A card's expiry: the year (four digits) and the month (1-12).
 */
data class ExpiryDate(val year: Int, val month: Int)
