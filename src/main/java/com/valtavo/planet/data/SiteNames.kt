/*
 * Wraps a single read-only String, en, as a Serializable value object.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class SiteNames(
    val en: String
):Serializable
