/*
 * Pairs a parameter list with a body function. supports decides from names and classes alone
 * whether a set of offered values can feed the service. execute hands the values straight to the
 * body without checking them.
 */
package io.toro.martini.invoker;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * A service that a trigger runs: its parameters and its code.
 */
public final class Service {

    private final List<Parameter> parameters;
    private final Function<Map<String, Object>, Object> body;

    public Service(List<Parameter> parameters, Function<Map<String, Object>, Object> body) {
        this.parameters = Objects.requireNonNull(parameters, "parameters is null");
        this.body = Objects.requireNonNull(body, "body is null");
    }

    public List<Parameter> parameters() {
        return parameters;
    }

    public Object execute(Map<String, Object> values) {
        return body.apply(values);
    }

    /**
     * True when every parameter can be fed from the available names: one named there must accept
     * that type, one not named there must be optional.
     */
    public boolean supports(Map<String, Class> available) {
        // A Long parameter accepts an offered Long but not an Integer, since
        // Long.isAssignableFrom(Integer) is false; an empty parameter list supports anything.
        return parameters.stream().allMatch(p -> available.containsKey(p.name())
            ? p.type().isAssignableFrom(available.get(p.name()))
            : p.optional());
    }
}
