/*
 * Keeps services by short name in a HashMap. add replaces any service already under that name and
 * returns this so that calls chain. load gives an empty Optional for an unknown name.
 */
package io.toro.martini.invoker;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * A named group of services.
 */
public final class ServiceContainer {

    private final String name;
    private final Map<String, Service> services = new HashMap<>();

    public ServiceContainer(String name) {
        this.name = Objects.requireNonNull(name, "name is null");
    }

    public String name() {
        return name;
    }

    public ServiceContainer add(String serviceName, Service service) {
        services.put(serviceName, service);
        return this;
    }

    public Optional<Service> load(String serviceName) {
        return Optional.ofNullable(services.get(serviceName));
    }
}
