/*
 * Wraps a ComponentContainer so a component can fetch only what it declared. Direct lookups
 * through a and Provider lookups through b are each limited to their own set of classes, split by
 * each dependency's c(). A Publisher handed out is further limited to the event classes in the
 * component's d() set.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class zzj implements ComponentContainer {

    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final ComponentContainer d;
    private final Set<Class<?>> c;

    /**
     * Dependencies with c() true may be fetched directly, and the rest only as providers.
     */
    zzj(Component<?> component0, ComponentContainer componentContainer0) {
        Set set0 = new HashSet();
        Set set1 = new HashSet();
        for(Dependency dependency0: component0.b()) {
            if(dependency0.c()) {
                set0.add(dependency0.a());
            }
            else {
                set1.add(dependency0.a());
            }
        }

        // A component with a non-empty d() may also fetch a Publisher directly.
        if(!component0.d().isEmpty()) {
            set0.add(Publisher.class);
        }
        this.a = Collections.unmodifiableSet(set0);
        this.b = Collections.unmodifiableSet(set1);
        this.c = component0.d();
        this.d = componentContainer0;
    }

    @Override
    public final <T> T a(Class<T> class0) {
        // Any class outside the allowed set fails with IllegalArgumentException before the wrapped
        // container is asked.
        if(!this.a.contains(class0)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", class0));
        }

        Object object0 = this.d.a(class0);
        // The Publisher is wrapped, so publishing through it is checked against d().
        if(class0.equals(Publisher.class)) {
            return (T)new zza(this.c, ((Publisher)object0));
        }

        return (T)object0;
    }

    @Override
    public final <T> Provider<T> b(Class<T> class0) {
        // Provider requests are checked only against the provider set, so a class declared for
        // direct use is refused here.
        if(!this.b.contains(class0)) {
            throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", class0));
        }
        return this.d.b(class0);
    }

	static final class zza implements Publisher {

		private final Set<Class<?>> a;
		private final Publisher b;

		public zza(Set<Class<?>> set0, Publisher publisher0) {
			this.a = set0;
			this.b = publisher0;
		}

		@Override
		public final void a(Event<?> event0) {
			// Only the event types in the component's d() set may be published.
			if(!this.a.contains(event0.a())) {
				throw new IllegalArgumentException(String.format("Publishing %s is not allowed.", event0));
			}
			this.b.a(event0);
		}
	}
}
