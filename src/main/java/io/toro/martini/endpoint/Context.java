/*
 * Holds the map it is given without copying it, and asMap returns that same map, so later changes
 * show through; a null map throws.
 */
package io.toro.martini.endpoint;

import java.util.Map;
import java.util.Objects;

/**
 * The values an endpoint hands to a trigger. Values may be null.
 */
public final class Context {

    private final Map<String, Object> values;

    public Context(Map<String, Object> values) {
        this.values = Objects.requireNonNull(values, "values is null");
    }

    public Map<String, Object> asMap() {
        return values;
    }
}
