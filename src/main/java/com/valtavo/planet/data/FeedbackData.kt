/*
 * Groups an Information value with a text field and an integer, serializable together.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class FeedbackData(
    val information: Information,
    val notes: String,
    val ship: Int
) : Serializable
