/*
 * Refuses to start or stop any endpoint and throws EndpointServiceException with the endpoint and
 * package names. Any other behaviour comes from DelegatingEndpointService, which is built around
 * the given delegate.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

/**
 * Ensures endpoints of a package cannot be started or stopped if the package is stopped.
 */
public final class InactivePackageEndpointService
    extends DelegatingEndpointService {

    private final String packageName;

    /**
     * Package-private, so instances come from
     * EndpointServiceProvider.createInActiveEndpointService or from other code in this package.
     */
    InactivePackageEndpointService(String packageName, EndpointService delegate) {
        super(delegate);
        this.packageName = Preconditions.checkNotNull(packageName, "null packageName");
    }

    @Override
    public void startEndpoint(String name) {
        // Always throws, whatever the name, even for an endpoint that does not exist.
        throw new EndpointServiceException("Cannot start endpoint '" + name + "' "
            + "because the package '" + packageName + "' is currently stopped");
    }

    @Override
    public void stopEndpoint(String name) {
        throw new EndpointServiceException("Cannot stop endpoint '" + name + "' "
            + "because the package '" + packageName + "' is currently stopped");
    }
}
