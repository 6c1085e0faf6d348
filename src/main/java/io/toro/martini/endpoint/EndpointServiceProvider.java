/*
 * Creates endpoint services for a package. Subclasses supply the active service. The final method
 * wraps a newly created active service so that start and stop are refused while the package is
 * stopped.
 */
package io.toro.martini.endpoint;

import io.toro.martini.ipackage.MartiniPackage;

public abstract class EndpointServiceProvider {

    public abstract EndpointService createActiveEndpointService(MartiniPackage miPackage,
                                                                TriggerService triggerService);

    public final InactivePackageEndpointService createInActiveEndpointService(
        MartiniPackage miPackage, TriggerService triggerService) {

        return new InactivePackageEndpointService(
            miPackage.getName(),
            createActiveEndpointService(miPackage, triggerService)
        );
    }

}
