/*
 * Holds one read-only Boolean, stop, in a Serializable data class compared by value.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class ServiceStopEvent(
    val stop: Boolean
):Serializable
