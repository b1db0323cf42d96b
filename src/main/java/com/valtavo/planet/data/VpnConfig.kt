/*
 * Nests a Data object beside a String and an Int; Java serialization succeeds only if Data is
 * Serializable.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class VpnConfig(
    val data: Data,
    val explanatoryNote: String,
    val ment: Int
):Serializable
