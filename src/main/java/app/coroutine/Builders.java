/*
 * Static Java-facing wrappers around kotlinx.coroutines launch: one passes every argument straight
 * through, and the other replaces the masked arguments with defaults and then calls the first.
 */
package app.coroutine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class Builders {

    public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        // Returns the coroutine's Job, through which the caller can cancel or join it.
        return BuildersKt.launch(scope, context, start, block);
    }

    /**
     * launch with defaults: mask bit 1 stands for no context, bit 2 for CoroutineStart.DEFAULT.
     */
    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object obj) {
        // For example, mask 3 replaces both, giving an empty context and default start; mask 0
        // keeps the arguments as passed.
        if ((mask & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            start = CoroutineStart.DEFAULT;
        }
        return launch(scope, context, start, block);
    }
}
