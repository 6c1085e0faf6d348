/*
 * Wraps a named service as a trigger. Each fire gets the service from the supplier, passes it the
 * context's map and returns the service's result. First it logs a warning when required parameters
 * are neither in the context nor among the common parameters. The service runs either way.
 */
package io.toro.martini.endpoint;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import io.toro.martini.invoker.Parameter;
import io.toro.martini.invoker.Service;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InvocableTrigger implements Trigger<Object> {

    private static final Logger logger = LoggerFactory.getLogger(InvocableTrigger.class);

    private final String name;
    /**
     * Called on every fire, so the service is looked up each time the trigger runs, not when the
     * trigger is built.
     */
    @VisibleForTesting final Supplier<Service> serviceProvider;
    private final Map<String, Class> commonParams;

    InvocableTrigger(String name,
                     Supplier<Service> serviceProvider) {
        this(name, serviceProvider, Collections.emptyMap());
    }

    InvocableTrigger(String name,
                     Supplier<Service> serviceProvider,
                     Map<String, Class> commonParams) {

        this.name = Preconditions.checkNotNull(name, "null name");
        this.serviceProvider = Preconditions.checkNotNull(serviceProvider, "null serviceProvider");
        // Names in this map count as supplied even when the context lacks them, so they never
        // cause the missing-parameter warning.
        this.commonParams = Objects.requireNonNull(commonParams, "null extra params");
    }

    @Override
    public Object fire(Context context) {

        Service service = serviceProvider.get();
        Preconditions.checkState(service != null, "Service object for '%s' was null, so invocation could not " +
            "be made", name);

        final Map<String, Object> map = context.asMap();
        // An empty context skips the check entirely, so a service with required parameters fired
        // with no context logs no warning.
        if (!map.isEmpty()) {
            // Example: the service requires a and b and has an optional c, the context holds a,
            // and the common parameters hold b. The list is then empty. Without b among the common
            // parameters, the list would be [b].
            final List<String> unmatchedParams = service.parameters().stream()
                .filter(p -> !p.optional())
                .map(Parameter::name)
                .filter(p -> !map.containsKey(p) && !commonParams.containsKey(p))
                .collect(Collectors.toList());

            if (!unmatchedParams.isEmpty()) {

                final StringBuilder sb = new StringBuilder();

                // Lists each context entry with its value's class so the mismatch can be
                // diagnosed. Null values are skipped because their class cannot be read.
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    sb.append("\t '").append(entry.getKey()).append("' = ")
                        .append(entry.getValue().getClass().getName())
                        .append(System.lineSeparator());
                }

                logger.warn("The service '{}' contained unrecognized parameters '{}', so they're set " +
                        "to null. The available variables in the context are: \n{}", name,
                    unmatchedParams, sb);
            }
        }

        // The same context map is passed whether or not parameters were missing.
        return service.execute(map);
    }

    @Override
    public String toString() {
        return "Trigger{" + name + '}';
    }
}
