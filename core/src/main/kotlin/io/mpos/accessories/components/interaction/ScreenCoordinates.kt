package io.mpos.accessories.components.interaction

/**
 * Where on the screen a secure entry field goes, in pixels.
 */
data class ScreenCoordinates(val x: Int, val y: Int, val width: Int, val height: Int)
