/*
 * Runs one package's endpoints over two maps it is handed, endpoints by name and log lines by
 * endpoint name, plus its own map of started triggers. Saving validates by resolving the
 * endpoint's trigger, and starting resolves it again and keeps the trigger. Every save, start and
 * stop appends a timestamped line to that endpoint's log. Start, stop and writeLogs reject unknown
 * names through find with an EndpointServiceException.
 */
package io.toro.martini.endpoint;

import io.toro.common.data.Pageable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Works on the endpoints and log lines that its provider keeps for one package. The endpoints it
 * starts belong to this service object alone.
 */
final class InMemoryEndpointService implements EndpointService {

    private final String packageName;
    private final TriggerService<?> triggerService;
    private final Map<String, Endpoint> endpoints;
    private final Map<String, List<String>> logs;
    /**
     * Started triggers by endpoint name, kept in this object alone: another service over the same
     * maps sees the saved endpoints but not these.
     */
    private final Map<String, Trigger<?>> started = new HashMap<>();

    InMemoryEndpointService(String packageName, TriggerService<?> triggerService,
                            Map<String, Endpoint> endpoints, Map<String, List<String>> logs) {
        this.packageName = packageName;
        this.triggerService = triggerService;
        this.endpoints = endpoints;
        this.logs = logs;
    }

    @Override
    public void close() {
        // Copies the keys first because stopEndpoint removes from started while the loop runs.
        for (final String name : new ArrayList<>(started.keySet())) {
            stopEndpoint(name);
        }
    }

    @Override
    public int countStartedEndpoints() {
        return started.size();
    }

    @Override
    public boolean deleteEndpoint(String endpointId) {
        // Stops while the endpoint is still saved, since stopEndpoint's find would throw after
        // removal; returns false when no endpoint had that name.
        if (started.containsKey(endpointId)) {
            stopEndpoint(endpointId);
        }
        logs.remove(endpointId);
        return endpoints.remove(endpointId) != null;
    }

    @Override
    public Optional<Endpoint> getEndpoint(String endpointId) {
        return Optional.ofNullable(endpoints.get(endpointId));
    }

    @Override
    public Collection<Endpoint> getEndpoints() {
        return new ArrayList<>(endpoints.values());
    }

    @Override
    public Collection<Endpoint> getEndpoints(Pageable pageable) {
        return endpoints.values().stream()
            .sorted(Comparator.comparing(Endpoint::name))
            .skip((long) pageable.page() * pageable.size())
            .limit(pageable.size())
            .collect(Collectors.toList());
    }

    @Override
    public void saveEndpoint(Endpoint endpoint) {
        // A failing resolve throws before the put, so an endpoint that does not fit is neither
        // stored nor logged; saving under an existing name replaces that endpoint.
        validateEndpoint(endpoint);
        endpoints.put(endpoint.name(), endpoint);
        log(endpoint.name(), "saved");
    }

    @Override
    public void startEndpoint(String endpointId) {
        // Resolves before touching started; starting an endpoint twice replaces its trigger and
        // logs again.
        started.put(endpointId, triggerService.resolve(find(endpointId)));
        log(endpointId, "started");
    }

    @Override
    public void stopEndpoint(String endpointId) {
        // Checks only that the endpoint exists, so stopping one that was never started still logs
        // stopped.
        find(endpointId);
        started.remove(endpointId);
        log(endpointId, "stopped");
    }

    @Override
    public void validateEndpoint(Endpoint endpoint) {
        triggerService.resolve(endpoint);
    }

    @Override
    public void writeLogs(String endpointId, OutputStream out) throws IOException {
        find(endpointId);
        // Writes each line in UTF-8 followed by the platform line separator; an endpoint with no
        // log lines writes nothing.
        for (final String line : logs.getOrDefault(endpointId, List.of())) {
            out.write((line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Endpoint find(String endpointId) {
        return getEndpoint(endpointId).orElseThrow(() -> new EndpointServiceException("No endpoint named '"
            + endpointId + "' in the package '" + packageName + "'"));
    }

    private void log(String endpointId, String event) {
        logs.computeIfAbsent(endpointId, name -> new ArrayList<>()).add(Instant.now() + " " + event);
    }
}
