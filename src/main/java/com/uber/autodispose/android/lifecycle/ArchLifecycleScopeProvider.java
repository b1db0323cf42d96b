/*
 * Lets AutoDispose tie the end of a subscription to an Android Lifecycle. The provider exposes the
 * lifecycle as an observable of events, together with a function that maps the event current at
 * scope time to the event that ends the scope. requestScope hands both to
 * LifecycleScopes.resolveScopeFromLifecycle. The from factories choose either a fixed end event or
 * a caller's function, and peekLifecycle backfills the observable and then reads its current
 * value.
 */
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
public final class ArchLifecycleScopeProvider implements LifecycleScopeProvider<Lifecycle.Event> {

    /**
     * Ignores the last event and always returns untilEvent, so the scope ends at one fixed event
     * whenever it was bound.
     */
    public static class UntilEventFunction implements CorrespondingEventsFunction<Lifecycle.Event> {
        /**
         * Stored once and returned for every last event, including ON_DESTROY, so this function
         * never throws LifecycleEndedException itself.
         */
        public final Lifecycle.Event untilEvent;

        public UntilEventFunction(Lifecycle.Event untilEvent) {
            this.untilEvent = untilEvent;
        }

        @Override
        public Lifecycle.Event apply(Lifecycle.Event lastEvent) throws OutsideScopeException {
            return untilEvent;
        }
    }

    /**
     * Default mapping; delegates to defaultCorrespondingEvent, so binding after the lifecycle has
     * ended throws.
     */
    public static final CorrespondingEventsFunction<Lifecycle.Event> DEFAULT_CORRESPONDING_EVENTS =
            new CorrespondingEventsFunction<Lifecycle.Event>() {
        @Override
        public Lifecycle.Event apply(Lifecycle.Event lastEvent) throws OutsideScopeException {
            return defaultCorrespondingEvent(lastEvent);
        }
    };

    /**
     * Wraps the lifecycle passed in; it is both the stream returned by lifecycle() and the source
     * that peekLifecycle reads.
     */
    public final LifecycleEventsObservable lifecycleObservable;
    /**
     * Set by the from overloads, either to an UntilEventFunction for a fixed end event or to the
     * caller's own function.
     */
    public final CorrespondingEventsFunction<Lifecycle.Event> boundaryResolver;

    public ArchLifecycleScopeProvider(Lifecycle lifecycle,
            CorrespondingEventsFunction<Lifecycle.Event> correspondingEvents) {
        this.lifecycleObservable = new LifecycleEventsObservable(lifecycle);
        this.boundaryResolver = correspondingEvents;
    }

    /**
     * Ends the scope at the given event regardless of the current state.
     */
    public static ArchLifecycleScopeProvider from(Lifecycle lifecycle, Lifecycle.Event event) {
        return from(lifecycle, new UntilEventFunction(event));
    }

    /**
     * Every other factory ends here, so all providers are built in one place.
     */
    public static ArchLifecycleScopeProvider from(
            Lifecycle lifecycle, CorrespondingEventsFunction<Lifecycle.Event> function) {
        return new ArchLifecycleScopeProvider(lifecycle, function);
    }

    /**
     * The owner's Lifecycle is read once, here, not on each subscription.
     */
    public static ArchLifecycleScopeProvider from(LifecycleOwner owner, Lifecycle.Event untilEvent) {
        return from(owner.getLifecycle(), untilEvent);
    }

    /**
     * Default implementation of the lifecycle event comparison. For example {@link
     * Lifecycle.Event#ON_CREATE} binds to {@link Lifecycle.Event#ON_DESTROY}.
     *
     * @throws OutsideScopeException when called when the lifecycle is outside of a valid scope.
     */
    public static Lifecycle.Event defaultCorrespondingEvent(Lifecycle.Event last)
            throws OutsideScopeException {
        // ON_STOP, ON_DESTROY and ON_ANY fall to the default and throw; a null last throws
        // NullPointerException from the switch.
        switch (last) {
            case ON_CREATE:
                return Lifecycle.Event.ON_DESTROY;
            // Each started state ends at its mirror, so a subscription made during onResume is
            // disposed at ON_PAUSE and one made after ON_START at ON_STOP.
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
        return lifecycleObservable;
    }

    @Override
    public CorrespondingEventsFunction<Lifecycle.Event> correspondingEvents() {
        return boundaryResolver;
    }

    @Override
    public CompletableSource requestScope() {
        // A new scope is resolved on every call, from this provider's observable and function.
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    public Lifecycle.Event peekLifecycle() {
        lifecycleObservable.backfillEvents();
        return lifecycleObservable.getValue();
    }
}
