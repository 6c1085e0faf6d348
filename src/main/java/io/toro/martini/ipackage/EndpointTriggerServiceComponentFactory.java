/*
 * Builds an EndpointTriggerServiceComponent for each package from one shared trigger service
 * factory and one endpoint service provider. Both are checked for null once, at construction.
 */
package io.toro.martini.ipackage;

import io.toro.martini.endpoint.EndpointServiceProvider;
import io.toro.martini.endpoint.TriggerServiceFactory;

import java.util.Objects;

/**
 * <p>
 * Creates {@link EndpointTriggerServiceComponent} instances
 * </p>
 *
 */
public class EndpointTriggerServiceComponentFactory implements PackageComponentFactory<EndpointTriggerServiceComponent> {

    private final TriggerServiceFactory triggerServiceFactory;
    private final EndpointServiceProvider endpointServiceProvider;

    EndpointTriggerServiceComponentFactory(final TriggerServiceFactory triggerServiceFactory,
            final EndpointServiceProvider endpointServiceProvider) {
        // The provider is checked first, so when both arguments are null the exception message
        // names the provider.
        this.endpointServiceProvider = Objects.requireNonNull(endpointServiceProvider,
                "endpointServiceProvider is null");
        this.triggerServiceFactory = Objects.requireNonNull(triggerServiceFactory, "triggerServiceFactory is null");
    }

    @Override
    public EndpointTriggerServiceComponent createComponent(final MartiniPackage packageContext) {
        // Each call returns a new component, so every package gets its own trigger service and
        // endpoint service when that component starts.
        return new EndpointTriggerServiceComponent(packageContext, this.triggerServiceFactory,
                this.endpointServiceProvider);
    }

}
