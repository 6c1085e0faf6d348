/*
 * Bundles a package's endpoint and trigger services and looks up endpoints through the endpoint
 * service. All three arguments are checked for null when the object is built. Lookups read the
 * endpoint service's collection again on every call, so they show its current contents rather than
 * a saved copy.
 */
package io.toro.martini.endpoint;

import io.toro.martini.ipackage.Feature;
import io.toro.martini.ipackage.MartiniPackage;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public class EndpointFeature implements Feature {

    private final EndpointService endpointService;
    private final TriggerService<?> triggerService;
    private final MartiniPackage owningPackage;

    public EndpointFeature(MartiniPackage owningPackage,
                           TriggerService<?> triggerService,
                           EndpointService endpointService) {

        this.triggerService = Objects.requireNonNull(triggerService, "triggerService is null");
        this.endpointService = Objects.requireNonNull(endpointService, "endpointService is null");
        this.owningPackage = Objects.requireNonNull(owningPackage, "Martini Package is null");
    }

    public EndpointService getEndpointService() {
        return endpointService;
    }

    public TriggerService<?> getTriggerService() {
        return triggerService;
    }

    public Collection<Endpoint> getEndpoints() {
        return getEndpointService().getEndpoints();
    }

    /**
     * Matches by name only. If several endpoints share a name, for example with different types,
     * findAny may return any one of them. A null name matches nothing.
     */
    public Optional<Endpoint> getEndpoint(String name) {
        return getEndpoints().stream()
                        .filter(ep -> ep.name().equals(name))
                        .findAny();
    }

    /**
     * Both the name and the type must match, which tells apart endpoints that share a name.
     */
    public Optional<Endpoint> getEndpoint(String name, Endpoint.Type type) {
        return getEndpoints().stream()
                        .filter(ep -> ep.name().equals(name) && ep.type() == type)
                        .findAny();
    }

    public MartiniPackage getOwningPackage() {
        return owningPackage;
    }
}
