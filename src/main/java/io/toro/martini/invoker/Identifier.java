/*
 * Parses a full service name with one regex into three public fields; text that does not match the
 * whole pattern throws IllegalArgumentException.
 */
package io.toro.martini.invoker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The full name of a service, {@code type:container.name}: the container type before the first
 * ':', the service name after the last '.', and the container, which may hold dots, between them.
 */
public final class Identifier {

    /**
     * The middle group is greedy, so the container runs up to the last dot and the service name is
     * what follows it.
     */
    private static final Pattern FORM = Pattern.compile("([^:]+):(.+)\\.([^.]+)");

    public final String type;
    public final String container;
    public final String name;

    private Identifier(String type, String container, String name) {
        this.type = type;
        this.container = container;
        this.name = name;
    }

    public static Identifier from(String text) {
        final Matcher matcher = FORM.matcher(text);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("'" + text + "' is not a service name of the form "
                + "type:container.name");
        }
        // "code:demo.jobs.report" gives type code, container demo.jobs and name report, while
        // "report" has no ':' and fails.
        return new Identifier(matcher.group(1), matcher.group(2), matcher.group(3));
    }
}
