/*
 * Supplies fallback platform behaviour through open methods that a subclass may replace with newer
 * APIs.
 */
package util.compat

import kotlin.random.Random
import kotlin.random.asKotlinRandom

/**
 * Base of util.compat.SuppressionHelper: what a platform without a newer override offers.
 */
open class PlatformImplementations {

    /**
     * Records exception as suppressed by cause, where the platform's Throwable has
     * addSuppressed; elsewhere nothing is recorded.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Looked up by reflection on every call, so this code needs no compile-time addSuppressed;
        // a missing method yields null and the call is skipped.
        val addSuppressed = try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
        addSuppressed?.invoke(cause, exception)
    }

    /** A new random source backed by java.util.Random. */
    open fun defaultPlatformRandom(): Random = java.util.Random().asKotlinRandom()
}
