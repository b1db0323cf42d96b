package util.compat

import android.os.Build

/**
 * Helper class to record suppressed throwables.
 */
open class SuppressionHelper : PlatformImplementations() {

    fun isSdkAtLeast(sdkVersion: Int): Boolean {
        val sdkLevel = BuildVersion.sdkLevel
        // An unknown level counts as new enough, so a null level passes every check.
        return sdkLevel == null || sdkLevel >= sdkVersion
    }

    /**
     * Holder for one-off lookup of the Build.VERSION.SDK_INT value via reflection.
     */
    object BuildVersion {
        /**
         * Read once when BuildVersion loads. A missing class or field, a non-Int, or a value of 0
         * or less gives null.
         */
        @JvmField
        val sdkLevel: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            val sdkInt = field.get(null)
            if (sdkInt is Int) {
                if (sdkInt > 0) sdkInt else null
            } else {
                null
            }
        } catch (t: Throwable) {
            null
        }
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed is only used from KITKAT on. Older levels fall back to
        // super.addSuppressed.
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
