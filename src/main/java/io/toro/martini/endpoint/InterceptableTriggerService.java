/*
 * Decorates a TriggerService. Both resolve methods wrap the delegate's trigger in one lambda per
 * interceptor, while compatible types and type maps pass through unchanged. The wrappers are built
 * from the last interceptor inward, so the first interceptor ends up outermost.
 */
package io.toro.martini.endpoint;

import java.util.Collection;
import java.util.Map;

/**
 * Wraps every trigger the delegate resolves so that each fire passes through the interceptors,
 * the first one outermost.
 */
final class InterceptableTriggerService implements TriggerService<Object> {

    private final TriggerService<Object> delegate;
    private final TriggerInterceptor[] interceptors;

    InterceptableTriggerService(TriggerService delegate, TriggerInterceptor[] interceptors) {
        this.delegate = delegate;
        this.interceptors = interceptors;
    }

    @Override
    public Trigger<Object> resolve(String name, Endpoint.Type endpointType) {
        return intercepted(delegate.resolve(name, endpointType));
    }

    @Override
    public Trigger<Object> resolve(Endpoint endpoint) {
        return intercepted(delegate.resolve(endpoint));
    }

    @Override
    public Collection<Endpoint.Type> resolveCompatibleTypes(String name) {
        return delegate.resolveCompatibleTypes(name);
    }

    @Override
    public Map<String, Class> getTypeMap(Endpoint.Type type) {
        return delegate.getTypeMap(type);
    }

    private Trigger<Object> intercepted(Trigger<Object> trigger) {
        Trigger<Object> result = trigger;
        // With interceptors A and B, i=1 wraps B around the trigger and i=0 wraps A around that,
        // so firing runs A, then B, then the trigger; an empty array returns the trigger
        // unchanged.
        for (int i = interceptors.length - 1; i >= 0; i--) {
            final TriggerInterceptor interceptor = interceptors[i];
            // inner fixes this round's trigger, so each wrapper calls the one built before it
            // rather than itself.
            final Trigger<Object> inner = result;
            result = context -> interceptor.intercept(inner, context);
        }
        return result;
    }
}
