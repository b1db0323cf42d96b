/*
 * Bundles an integer status, a text field and a list of New items into one serializable value.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class AdData(
    val backState: Int,
    val exegesis: String,
    val news: List<New>
) : Serializable
