/*
 * A value type with two strings, kept Serializable because IpConfigData embeds it.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class IpData(
    val giveOutName: String,
    val returnCode: String
):Serializable
