/*
 * Wraps a single non-null string in a serializable data class with generated equality.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class Information(
    val renderCode: String
) : Serializable
