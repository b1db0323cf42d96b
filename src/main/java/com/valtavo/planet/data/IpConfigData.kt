/*
 * Wraps an IpData payload alongside a note string and an integer.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class IpConfigData(
    val data: IpData,
    val explanatoryNote: String,
    val ment: Int
):Serializable
