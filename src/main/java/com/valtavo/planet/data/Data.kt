/*
 * Holds six non-null strings in one serializable value; the generated equals and hashCode compare
 * all six.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class Data(
    val dealType: String,
    val polishUp: String,
    val punterWord: String,
    val teamType: String,
    val usage: String,
    val virtualMachineId: String
) : Serializable
