/*
 * Holds a set of endpoints as a package feature configuration and hands out copies of it. Two
 * configurations are compared by that set, and each lookup searches a fresh copy.
 */
package io.toro.martini.endpoint;

import io.toro.martini.ipackage.FeatureConfig;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public final class EndpointFeatureConfig implements FeatureConfig {

    private final Set<Endpoint> endpoints;

    public EndpointFeatureConfig(Set<Endpoint> endpoints) {
        // The given set is stored as it is, so equality and hashing follow whatever it holds
        // later.
        this.endpoints = endpoints;
    }

    public Set<Endpoint> getEndpoints() {
        // Returns a new set, so a caller that changes it does not alter this configuration.
        return new HashSet<>(endpoints);
    }

    public Optional<Endpoint> getEndpoint(String name) {
        return getEndpoints().stream()
                        .filter(ep -> ep.name().equals(name))
                        .findAny();
    }

    public Optional<Endpoint> getEndpoint(String name, Endpoint.Type type) {
        return getEndpoints().stream()
                        .filter(ep -> ep.name().equals(name) && ep.type() == type)
                        .findAny();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(endpoints);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;

        } else if (obj == null) {
            return false;

        } else if (getClass() != obj.getClass()) {
            return false;
        }

        final EndpointFeatureConfig other = (EndpointFeatureConfig) obj;
        // Two configurations are equal when their endpoint sets are equal, which matches hashCode
        // hashing the same set.
        return Objects.equals(endpoints, other.endpoints);
    }
}
