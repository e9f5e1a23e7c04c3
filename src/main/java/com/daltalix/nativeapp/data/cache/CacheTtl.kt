/*
 * Cache lifetimes in milliseconds; OneHour is 60 * 60 * 1000 = 3,600,000.
 */
package com.daltalix.nativeapp.data.cache

object CacheTtl {
    const val FiveMinutes: Long = 5 * 60 * 1000L
    const val FifteenMinutes: Long = 15 * 60 * 1000L
    const val OneHour: Long = 60 * 60 * 1000L
    const val OneDay: Long = 24 * 60 * 60 * 1000L
    const val OneMinute: Long = 60 * 1000L
}
