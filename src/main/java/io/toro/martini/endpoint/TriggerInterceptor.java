/*
 * The interceptor's return value becomes the fire result, and skipping the call skips the service.
 */
package io.toro.martini.endpoint;

/**
 * Runs around one fire, and calls {@code trigger.fire(context)} to go on.
 */
public interface TriggerInterceptor {

    Object intercept(Trigger<Object> trigger, Context context);

}
