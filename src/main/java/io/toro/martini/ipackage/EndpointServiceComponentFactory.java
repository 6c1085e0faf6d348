/*
 * Builds one EndpointServiceComponent per package, passing each the same EndpointServiceProvider,
 * which the constructor checks for null once so that every component it creates has one.
 */
package io.toro.martini.ipackage;

import io.toro.martini.endpoint.EndpointServiceProvider;

import java.util.Objects;

/**
 * <p>
 * Creates {@link EndpointServiceComponent} instances
 * </p>
 *
 */
public class EndpointServiceComponentFactory implements PackageComponentFactory<EndpointServiceComponent> {

    private final EndpointServiceProvider provider;

    EndpointServiceComponentFactory(final EndpointServiceProvider provider) {
        this.provider = Objects.requireNonNull(provider, "endpointServiceProvider is null");
    }

    @Override
    public EndpointServiceComponent createComponent(final MartiniPackage packageContext) {
        return new EndpointServiceComponent(packageContext, this.provider);
    }

}
