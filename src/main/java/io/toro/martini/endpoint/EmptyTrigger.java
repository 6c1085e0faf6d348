/*
 * One shared instance; fire ignores its context, so any context, even null, gives null.
 */
package io.toro.martini.endpoint;

/**
 * A trigger that runs nothing and returns null.
 */
public enum EmptyTrigger implements Trigger<Object> {

    INSTANCE;

    @Override
    public Object fire(Context context) {
        return null;
    }
}
