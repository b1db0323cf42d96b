package d9

/**
 * A named marker value: instances are compared by identity, and the name shows only in toString.
 */
class z(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
