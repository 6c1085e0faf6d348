/*
 * Creates, for a package, a trigger service and an inactive endpoint service built on it, and
 * publishes both as the package's EndpointFeature. This is the load-phase feature that
 * EndpointServiceComponent later validates and replaces. Stop removes the feature before closing
 * the service, while rollback closes first and then removes it. A close failure is rethrown as a
 * PackageComponentException on stop but only logged on rollback.
 */
package io.toro.martini.ipackage;

import io.toro.martini.endpoint.EndpointFeature;
import io.toro.martini.endpoint.EndpointService;
import io.toro.martini.endpoint.EndpointServiceProvider;
import io.toro.martini.endpoint.TriggerService;
import io.toro.martini.endpoint.TriggerServiceFactory;
import io.toro.martini.ipackage.exception.PackageComponentException;

import java.util.Objects;

/**
 * <p>
 * Base up Endpoint Trigger Component which will create TriggerService and the associated Endpoint Service
 * </p>
 * <p>
 * Responsibilities:
 * <ul>
 * <li>1. Create new Endpoint & Trigger service instances</li>
 * </ul>
 * </p>
 */
public class EndpointTriggerServiceComponent extends PackageComponent {

    private final TriggerServiceFactory triggerServiceFactory;
    private final EndpointServiceProvider endpointServiceProvider;
    /**
     * Inactive service made by startInternal; null before start and after a successful close.
     */
    private EndpointService endpointService;

    EndpointTriggerServiceComponent(final MartiniPackage martiniPackage,
            final TriggerServiceFactory triggerServiceFactory, final EndpointServiceProvider endpointServiceProvider) {
        super(martiniPackage, "Endpoint TriggerService Component");
        this.endpointServiceProvider = Objects.requireNonNull(endpointServiceProvider,
                "endpointServiceProvider is null");
        this.triggerServiceFactory = Objects.requireNonNull(triggerServiceFactory, "triggerServiceFactory is null");
    }

    @Override
    protected void internalRollback() {
        if (this.endpointService != null) {
            try {
                this.endpointService.close();
                this.endpointService = null;
            } catch (final Exception e) {
                this.logger.warn("Unable to stop Endpoint Service during rollback. Potential memory leak may occur");
            }
        }
        // Removed even if close failed, so the package does not keep a feature whose service may
        // be half closed.
        getMartiniPackage().removeFeature(EndpointFeature.class);
    }

    @Override
    protected void startInternal() throws PackageComponentException {
        // A new trigger service is made on every start, so a restart never reuses one from an
        // earlier run.
        final TriggerService<?> triggerService = this.triggerServiceFactory.create(getMartiniPackage());
        this.endpointService = this.endpointServiceProvider.createInActiveEndpointService(getMartiniPackage(),
                triggerService);
        final EndpointFeature endpointFeature = new EndpointFeature(getMartiniPackage(), triggerService,
                this.endpointService);
        // addFeature is used here, not setFeature, because this component creates the feature
        // rather than replacing an existing one.
        getMartiniPackage().addFeature(endpointFeature);
    }

    @Override
    protected void stopInternal() throws PackageComponentException {
        // The feature is removed first, so the package stops exposing the service before it is
        // closed.
        getMartiniPackage().removeFeature(EndpointFeature.class);
        try {
            if (this.endpointService != null) {
                this.endpointService.close();
                this.endpointService = null;
            }
        } catch (final Exception e) {
            throw new PackageComponentException(e, this);
        }
    }
}
