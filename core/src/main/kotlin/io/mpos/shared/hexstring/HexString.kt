package io.mpos.shared.hexstring

import io.mpos.specs.helper.ByteHelper

/** The bytes read as one unsigned big-endian number. */
fun ByteArray.toInt(): Int = ByteHelper.to32BitUnsignedInteger(this)
