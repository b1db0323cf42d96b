/*
 * Wraps one AppRecord with a text field and an integer status; serializing it also serializes the
 * AppRecord.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class AppData(
    val notes: String,
    val record: AppRecord,
    val returnStatus: Int
) : Serializable
