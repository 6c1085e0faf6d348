/*
 * Hands each caller a new InMemoryEndpointService bound to that package's endpoint and log maps,
 * which computeIfAbsent creates once per package name. Started triggers live in each service
 * object, so two services for one package share saved endpoints and logs but not their started
 * state. Packages are matched by name alone, so a package loaded again under the same name sees
 * the earlier endpoints.
 */
package io.toro.martini.endpoint;

import io.toro.martini.ipackage.MartiniPackage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each package's endpoints and their log lines in memory, by package name, for as long as
 * the provider lives, so that every endpoint service made for a package sees the same endpoints.
 */
public class InMemoryEndpointServiceProvider extends EndpointServiceProvider {

    private final Map<String, Map<String, Endpoint>> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Map<String, List<String>>> logs = new ConcurrentHashMap<>();

    @Override
    public EndpointService createActiveEndpointService(MartiniPackage miPackage, TriggerService triggerService) {
        final String packageName = miPackage.getName();
        return new InMemoryEndpointService(packageName, triggerService,
            endpoints.computeIfAbsent(packageName, name -> new ConcurrentHashMap<>()),
            logs.computeIfAbsent(packageName, name -> new ConcurrentHashMap<>()));
    }
}
