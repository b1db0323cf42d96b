/*
 * Pairs an Intel value with a message string and an integer state, serializable together.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class ConfigData(
    val intel: Intel,
    val message: String,
    val state: Int
) : Serializable
