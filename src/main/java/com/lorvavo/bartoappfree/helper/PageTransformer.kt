package com.lorvavo.bartoappfree.helper

/**
 * Neither constant is read; the transformer below writes 0.85f and 0.5f inline.
 */
private const val MIN_SCALE = 0.85f
private const val MIN_ALPHA = 0.5f
