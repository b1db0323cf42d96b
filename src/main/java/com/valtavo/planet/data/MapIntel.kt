/*
 * A flat record of twelve non-null string fields, embedded in MapData; none has a default, so
 * every one must be supplied.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class MapIntel(
    val altitude: String,
    val continentSize: String,
    val conurbation: String,
    val country: String,
    val countryCode: String,
    val dailyRecordId: String,
    val distributeType: String,
    val ipNumer: String,
    val mailNum: String,
    val nearby: String,
    val template: String,
    val timezone: String
):Serializable
