/*
 * Wraps one read-only Boolean in a Serializable data class with generated equality.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class RemoveNativeAdEvent(
    val remove: Boolean
):Serializable
