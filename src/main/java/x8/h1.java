package x8;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public final class h1 {
    public static final t_2 a(e1_2 job) {
        return i1_2.a(job);
    }

    public static t_2 b(e1_2 job, int i, Object obj) {
        return i1_2.b(job, i, obj);
    }

    public static final void c(CoroutineContext context, CancellationException cancellationException) {
        i1_2.c(context, cancellationException);
    }

    public static void d(CoroutineContext context, CancellationException cancellationException, int i, Object obj) {
        i1_2.d(context, cancellationException, i, obj);
    }

    public static final void e(CoroutineContext context) {
        i1_2.e(context);
    }

    public static final void f(e1_2 job) {
        i1_2.f(job);
    }
}
