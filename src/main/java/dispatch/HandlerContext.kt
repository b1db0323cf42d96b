/*
 * Coroutine dispatcher that runs blocks through an Android Handler. dispatch always posts. The
 * immediate variant skips dispatch when it is called on the handler's own looper. Delays use
 * postDelayed, and the posted runnable is removed if the coroutine is cancelled.
 */
package dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Main dispatcher over a Handler: blocks are posted to the handler's looper. The immediate form
 * runs a block in place when the caller is already on that looper.
 */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class HandlerContext(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false
) : AbstractDispatcher() {

    /**
     * The non-immediate context builds its immediate twin once; the twin returns itself, so
     * immediate.immediate is the same object.
     */
    override val immediate: HandlerContext = if (invokeImmediately) this else HandlerContext(handler, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // Resumes without another dispatch, because the runnable already runs on the handler's
        // looper.
        val block = Runnable {
            with(continuation) { resumeUndispatched(Unit) }
        }
        // Capped so that uptime plus the delay cannot overflow into a time in the past.
        handler.postDelayed(block, timeMillis.coerceAtMost(Long.MAX_VALUE / 2))
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }
}
