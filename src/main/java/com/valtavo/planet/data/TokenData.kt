/*
 * Nests a Serializable Record beside a String and an Int, so serializing it writes the Record too.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class TokenData(
    val annotate: String,
    val record: Record,
    val turnBack: Int
):Serializable
