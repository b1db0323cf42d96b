/*
 * Gives a distinct marker object whose text form wraps its name in angle brackets, so
 * Symbol("DONE") prints as <DONE>.
 */
package channel

/**
 * A named marker value: instances are compared by identity, and the name shows only in toString.
 */
class Symbol(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
