/*
 * Java-callable wrappers for kotlinx.coroutines job helpers: create a completable job, cancel a
 * context's job, and check that a job is still active. The mask overloads set omitted arguments to
 * null first.
 */
package app.coroutine;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class Jobs {
    public static final CompletableJob job(Job job) {
        // With a parent, the new job is its child and is cancelled along with it; null makes a
        // root job.
        return JobKt.Job(job);
    }

    /**
     * Job(parent) with defaults: mask bit 1 stands for no parent.
     */
    public static CompletableJob job(Job job, int mask, Object obj) {
        if ((mask & 1) != 0) {
            job = null;
        }
        return job(job);
    }

    public static final void cancel(CoroutineContext context, CancellationException cancellationException) {
        // Cancels only the context's Job element; a context without one is left unchanged.
        JobKt.cancel(context, cancellationException);
    }

    /**
     * cancel(context, cause) with defaults: mask bit 1 stands for no cause.
     */
    public static void cancel(CoroutineContext context, CancellationException cancellationException, int mask, Object obj) {
        if ((mask & 1) != 0) {
            cancellationException = null;
        }
        cancel(context, cancellationException);
    }

    /**
     * Throws CancellationException when the context's job is no longer active; a context with no
     * job does not throw.
     */
    public static final void ensureActive(CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    public static final void ensureActive(Job job) {
        JobKt.ensureActive(job);
    }
}
