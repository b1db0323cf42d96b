/*
 * A serializable record; ping is its only mutable property and defaults to 1001 when omitted.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class Mean(
    val casualEnTitle: String,
    val dailyRecordId: String,
    val id: Long,
    val leafNode: List<Any>,
    val siteNames: SiteNames,
    val trueRespected: Int,
    val zoneAddress: String,
    var ping: Int?=1001
):Serializable
