/*
 * Holds two non-null strings; the generated equals and hashCode compare both.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class Intel(
    val registerId: String,
    val responseCode: String
) : Serializable
