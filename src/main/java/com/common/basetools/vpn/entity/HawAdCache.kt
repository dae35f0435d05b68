package com.common.basetools.vpn.entity

/**
 * Holds one ad together with an untyped ad object, a state flag and a timestamp.
 */
data class HawAdCache(
    val ad: HawAd,
    val admob: Any?,
    val state: Boolean,
    val time: Long
)
