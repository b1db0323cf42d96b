/*
 * Immutable pair of a gatekeeper name and its on/off value.
 */
package app.gatekeeper

data class GateKeeper(
    val name: String,
    val value: Boolean
)
