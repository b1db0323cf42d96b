/*
 * Creates a main-thread dispatcher from a main-looper Handler, asking for an asynchronous Handler.
 * createHandler chooses the async route by API level and falls back to an ordinary Handler.
 */
package dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherHolder {

    /**
     * Any failure while building the handler or context leaves this null, so callers must check
     * it.
     */
    val mainDispatcher: AbstractDispatcher? = try {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    } catch (e: Throwable) {
        null
    }

    fun createHandler(looper: Looper, async: Boolean): Handler =
        if (async) {
            // API 28 and later offer Handler.createAsync; older releases need the hidden
            // constructor that takes an async flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            } else {
                try {
                    Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    ).newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper) // Fallback to synchronous constructor
                }
            }
        } else {
            Handler(looper)
        }

    @Volatile
    private var choreographer: Choreographer? = null

}
