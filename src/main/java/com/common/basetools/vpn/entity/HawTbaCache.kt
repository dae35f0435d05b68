package com.common.basetools.vpn.entity

/**
 * Pairs a data string with the time it was cached.
 */
data class HawTbaCache(
    val data: String,
    val cacheTime: Long
) {
}
