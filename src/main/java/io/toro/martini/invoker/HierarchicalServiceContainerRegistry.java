/*
 * Two-level HashMap: container type, such as code, then container name. Registering a second
 * container with the same type and name replaces the first, and an unknown type or name gives an
 * empty Optional.
 */
package io.toro.martini.invoker;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The service containers of one package, by container type and then by name.
 */
public final class HierarchicalServiceContainerRegistry {

    private final Map<String, Map<String, ServiceContainer>> containers = new HashMap<>();

    public void register(String type, ServiceContainer container) {
        containers.computeIfAbsent(type, t -> new HashMap<>()).put(container.name(), container);
    }

    public Optional<ServiceContainer> container(String type, String name) {
        return Optional.ofNullable(containers.getOrDefault(type, Map.of()).get(name));
    }
}
