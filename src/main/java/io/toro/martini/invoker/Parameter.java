package io.toro.martini.invoker;

/**
 * A parameter of a service: its name, its type, and whether a caller may leave it out.
 */
public record Parameter(String name, Class<?> type, boolean optional) {
}
