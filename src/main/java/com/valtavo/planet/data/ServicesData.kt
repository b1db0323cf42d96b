/*
 * Pairs a status Int and String with a List of Mean; Java serialization succeeds only if each Mean
 * is Serializable too.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class ServicesData(
    val gloss: String,
    val means: List<Mean>,
    val status: Int
):Serializable
