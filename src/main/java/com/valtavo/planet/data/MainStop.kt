/*
 * Carries a single boolean flag as a serializable value object.
 */
package com.valtavo.planet.data

import java.io.Serializable

data class MainStop(val stop: Boolean): Serializable
