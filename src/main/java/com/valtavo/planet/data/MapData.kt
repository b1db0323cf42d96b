/*
 * Wraps a MapIntel payload with a string and an integer field.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class MapData(
    val gloss: String,
    val intel: MapIntel,
    val returnStatus: Int
):Serializable
