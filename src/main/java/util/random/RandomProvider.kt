/*
 * Chooses the platform Random source by the runtime SDK level. At UPSIDE_DOWN_CAKE or newer, or
 * when the level cannot be read, it returns PlatformThreadLocalRandom; otherwise it uses the
 * inherited default. The level is read once by reflection through this class's own BuildVersion
 * holder.
 */
package util.random

import android.os.Build
import kotlin.random.Random
import util.compat.SuppressionHelper

open class RandomProvider : SuppressionHelper() {

    private fun isRuntimeSdkAtLeast(sdkVersion: Int): Boolean {
        val sdkLevel = BuildVersion.sdkLevel
        // A null level counts as new enough, so failed reflection selects the newest path.
        return sdkLevel == null || sdkLevel >= sdkVersion
    }

    /**
     * Holder for one-off lookup of the Build.VERSION.SDK_INT value via reflection.
     */
    object BuildVersion {
        @JvmField
        val sdkLevel: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            val field = clazz.getField("SDK_INT")
            val sdkInt = field.get(null)
            if (sdkInt is Int) {
                // Zero or negative values are treated as unknown and become null.
                if (sdkInt > 0) sdkInt else null
            } else {
                null
            }
        } catch (t: Throwable) {
            null
        }
    }

    override fun defaultPlatformRandom(): Random {
        // UPSIDE_DOWN_CAKE or newer, or an unknown level, uses PlatformThreadLocalRandom(). Older
        // levels use super.defaultPlatformRandom().
        if (isRuntimeSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
            return PlatformThreadLocalRandom()
        } else {
            return super.defaultPlatformRandom()
        }
    }

}
