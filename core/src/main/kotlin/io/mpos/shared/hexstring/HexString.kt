package io.mpos.shared.hexstring

/** The bytes read as one unsigned big-endian number. */
fun ByteArray.toInt(): Int = fold(0) { value, byte -> (value shl 8) or (byte.toInt() and 0xFF) }
