/*
 * Bundles four read-only values, one Long and three Strings, compared by value.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class Record(
    val handOut: String,
    val nullityTime: Long,
    val reflection: String,
    val secretKey: String
):Serializable
