/*
 * Has a single abstract method, so lambdas can serve as triggers, which interceptor wrapping
 * relies on.
 */
package io.toro.martini.endpoint;

/**
 * What an endpoint fires: runs one service with the values the endpoint hands it.
 */
public interface Trigger<T> {

    T fire(Context context);

}
