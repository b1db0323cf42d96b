package x8;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineStart;

public final class g_2 {

    public static final e1_2 a(e0_2 scope, CoroutineContext context, CoroutineStart start,
            o8.p_2<? super e0_2, ? super g8.c_2<? super c8.g_2>, ? extends Object> block) {
        return h_2.a(scope, context, start, block);
    }

    public static e1_2 b(e0_2 scope, CoroutineContext context, CoroutineStart start, o8.p_2 block, int i, Object obj) {
        return h_2.b(scope, context, start, block, i, obj);
    }
}
