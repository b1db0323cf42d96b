/*
 * Notifies a listener of a toggle's new checked state as a Boolean.
 */
package app.callback

interface ToggleCallback {
    fun onToggle(isChecked: Boolean)
}
