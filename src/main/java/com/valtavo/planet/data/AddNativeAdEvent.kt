/*
 * Carries one boolean flag as a serializable event, so equality depends on that flag alone.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class AddNativeAdEvent(
    val add : Boolean
) : Serializable
