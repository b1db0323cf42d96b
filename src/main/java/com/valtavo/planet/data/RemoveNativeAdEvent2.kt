/*
 * Same one-Boolean shape as RemoveNativeAdEvent, but a separate type, so the two never compare
 * equal.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class RemoveNativeAdEvent2(
    val remove: Boolean
):Serializable
