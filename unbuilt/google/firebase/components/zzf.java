/*
 * Routes events to handlers registered per class, each handler paired with the Executor it runs
 * on. Events are matched through the class that the event's a() returns. Until a() is called,
 * published events wait in a queue; a() then replays them in order and switches to direct
 * delivery. The handler map and the queue are guarded by this object's lock, while handler calls
 * happen outside it on their executors.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzf implements Publisher, Subscriber {

    /**
     * Each class key maps to a ConcurrentHashMap of handler to executor.
     */
    @GuardedBy
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap<>();
    private final Executor c;
    /**
     * Non-null only until a() runs, and its being null is what makes publishing deliver directly.
     */
    @GuardedBy
    private Queue<Event<?>> b = new ArrayDeque<>();

    zzf(Executor executor0) {
        this.c = executor0;
    }

    /**
     * The null check and the enqueue share one lock, so an event cannot slip in after a() has
     * taken the queue and still be queued.
     */
    public void a(Event<?> event0) {
        Preconditions.a(event0);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event0);
                return;
            }
        }
        // Each handler gets its own execute call on its own executor, so this method returns
        // without waiting for handlers.
        for (Map.Entry<EventHandler<Object>, Executor> entry : b(event0)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).a(event0));
        }
    }

    /**
     * Returns the live entry set of a ConcurrentHashMap, so iterating it after the lock is
     * released does not throw when handlers change.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event0) {
        Map map0 = this.a.get(event0.a());
        if (map0 == null) {
            return Collections.<Map.Entry<EventHandler<Object>, Executor>>emptySet();
        }
        return map0.entrySet();
    }

    /**
     * Registering the same handler again for a class replaces its executor instead of adding a
     * second entry.
     */
    public synchronized <T> void a(Class<T> cls, Executor executor0, EventHandler<? super T> eventHandler0) {
        Preconditions.a(cls);
        Preconditions.a(eventHandler0);
        Preconditions.a(executor0);
        if (!this.a.containsKey(cls)) {
            this.a.put(cls, new ConcurrentHashMap());
        }
        this.a.get(cls).put((EventHandler<Object>) eventHandler0, executor0);
    }

    @Override
    public <T> void a(Class<T> cls, EventHandler<? super T> eventHandler0) {
        a(cls, this.c, eventHandler0);
    }

    /**
     * A class whose last handler is removed is dropped from the map, so lookups for it then return
     * the empty set.
     */
    @Override
    public synchronized <T> void b(Class<T> cls, EventHandler<? super T> eventHandler0) {
        Preconditions.a(cls);
        Preconditions.a(eventHandler0);
        if (this.a.containsKey(cls)) {
            Map map0 = this.a.get(cls);
            map0.remove(eventHandler0);
            if (map0.isEmpty()) {
                this.a.remove(cls);
            }
        }
    }

    /**
     * Nulls the queue under the lock before replaying, so the replayed events go straight to
     * handlers instead of being queued again.
     */
    final void a() {
        Queue<Event<?>> queue0 = null;
        synchronized(this) {
            if(this.b != null) {
                queue0 = this.b;
                this.b = null;
            }
        }

        if(queue0 != null) {
            for(Event event1: queue0) {
                this.a(event1);
            }
        }
    }
}
