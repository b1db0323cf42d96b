package x8;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class h1 {
    public static final CompletableJob a(Job job) {
        return JobKt.Job(job);
    }

    /**
     * Job(parent) with defaults: mask bit 1 stands for no parent.
     */
    public static CompletableJob b(Job job, int i, Object obj) {
        if ((i & 1) != 0) {
            job = null;
        }
        return a(job);
    }

    public static final void c(CoroutineContext context, CancellationException cancellationException) {
        JobKt.cancel(context, cancellationException);
    }

    /**
     * cancel(context, cause) with defaults: mask bit 1 stands for no cause.
     */
    public static void d(CoroutineContext context, CancellationException cancellationException, int i, Object obj) {
        if ((i & 1) != 0) {
            cancellationException = null;
        }
        c(context, cancellationException);
    }

    public static final void e(CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    public static final void f(Job job) {
        JobKt.ensureActive(job);
    }
}
