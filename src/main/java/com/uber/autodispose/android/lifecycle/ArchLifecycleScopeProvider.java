package com.uber.autodispose.android.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.OutsideScopeException;
import com.uber.autodispose.lifecycle.LifecycleEndedException;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopes;

/**
 * Scope provider over a Lifecycle: it reports the current event and a function mapping it to the
 * event at which the scope ends.
 */
public final class b_2 implements LifecycleScopeProvider<Lifecycle.Event> {

    /**
     * Ignores the last event and always returns d, so the scope ends at one fixed event whenever
     * it was bound.
     */
    public static class b_3 implements CorrespondingEventsFunction<Lifecycle.Event> {
        public final Lifecycle.Event d;

        public b_3(Lifecycle.Event d) {
            this.d = d;
        }

        @Override
        public Lifecycle.Event apply(Lifecycle.Event lastEvent) throws OutsideScopeException {
            return d;
        }
    }

    /**
     * Default mapping; delegates to i, so binding after the lifecycle has ended throws.
     */
    public static final CorrespondingEventsFunction<Lifecycle.Event> c = new CorrespondingEventsFunction<Lifecycle.Event>() {
        @Override
        public Lifecycle.Event apply(Lifecycle.Event lastEvent) throws OutsideScopeException {
            return i(lastEvent);
        }
    };

    public final LifecycleEventsObservable b;
    public final CorrespondingEventsFunction<Lifecycle.Event> a_5;

    public b_2(Lifecycle lifecycle,
               CorrespondingEventsFunction<Lifecycle.Event> correspondingEvents) {
        this.b = new LifecycleEventsObservable(lifecycle);
        this.a_5 = correspondingEvents;
    }

    /**
     * f ends the scope at the given event regardless of the current state.
     */
    public static b_2 f(Lifecycle lifecycle, Lifecycle.Event event) {
        return g(lifecycle, new b_3(event));
    }

    public static b_2 g(
            Lifecycle lifecycle, CorrespondingEventsFunction<Lifecycle.Event> function) {
        return new b_2(lifecycle, function);
    }

    /**
     * The owner's Lifecycle is read once, here, not on each subscription.
     */
    public static b_2 h(LifecycleOwner owner, Lifecycle.Event untilEvent) {
        return f(owner.getLifecycle(), untilEvent);
    }

    /**
     * Default implementation of the lifecycle event comparison. For example {@link
     * Lifecycle.Event#ON_CREATE} binds to {@link Lifecycle.Event#ON_DESTROY}.
     *
     * @throws OutsideScopeException when called when the lifecycle is outside of a valid scope.
     */
    public static Lifecycle.Event i(Lifecycle.Event last)
            throws OutsideScopeException {
        // ON_STOP, ON_DESTROY and ON_ANY fall to the default and throw; a null last throws
        // NullPointerException from the switch.
        switch (last) {
            case ON_CREATE:
                return Lifecycle.Event.ON_DESTROY;
            case ON_START:
                return Lifecycle.Event.ON_STOP;
            case ON_RESUME:
                return Lifecycle.Event.ON_PAUSE;
            // A paused owner ends at ON_STOP, not at the next ON_RESUME.
            case ON_PAUSE:
                return Lifecycle.Event.ON_STOP;
            default:
                throw new LifecycleEndedException("Lifecycle has ended! Last event was " + last);
        }
    }

    @Override
    public Observable<Lifecycle.Event> lifecycle() {
        return b;
    }

    @Override
    public CorrespondingEventsFunction<Lifecycle.Event> correspondingEvents() {
        return a_5;
    }

    @Override
    public CompletableSource requestScope() {
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    public Lifecycle.Event peekLifecycle() {
        b.backfillEvents();
        return b.getValue();
    }
}
