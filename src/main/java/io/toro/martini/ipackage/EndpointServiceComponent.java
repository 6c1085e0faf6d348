/*
 * Swaps a package's load-phase endpoint feature for one backed by an active endpoint service, then
 * restores the earlier feature when the package stops or a start is rolled back. validateInternal
 * requires the package to already hold an EndpointFeature with a trigger service. startInternal
 * builds the active service on that trigger service, installs a new feature and keeps the feature
 * it replaced. internalRollback and stopInternal close the service and reinstall the saved
 * feature. The installed feature exposes the service through a wrapper whose close always throws,
 * so closing happens only here.
 */
package io.toro.martini.ipackage;

import io.toro.common.data.Pageable;
import io.toro.martini.endpoint.Endpoint;
import io.toro.martini.endpoint.EndpointFeature;
import io.toro.martini.endpoint.EndpointService;
import io.toro.martini.endpoint.EndpointServiceProvider;
import io.toro.martini.ipackage.exception.FeatureNotSupported;
import io.toro.martini.ipackage.exception.PackageComponentException;
import io.toro.martini.ipackage.exception.PackageComponentValidationException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

/**
 * <p>
 * Starts the Endpoint Service associated with this Martini Package
 * </p>
 *
 */
final class EndpointServiceComponent extends PackageComponent {

    public static final String COMPONENT_NAME = "Endpoint Service";

    private final EndpointServiceProvider provider;
    private EndpointService endpointService;
    /**
     * Feature returned by setFeature when this component installed its own, which is the
     * load-phase one; stop and rollback pass it back to setFeature to undo the swap.
     */
    private EndpointFeature loadPhaseFeature;

    EndpointServiceComponent(final MartiniPackage martiniPackage, final EndpointServiceProvider provider) {
        super(martiniPackage, COMPONENT_NAME);
        this.provider = Objects.requireNonNull(provider, "endpointServiceProvider is null");
    }

    @Override
    protected void validateInternal() throws PackageComponentValidationException {
        EndpointFeature endpointFeature = null;
        // A FeatureNotSupported leaves endpointFeature null, so the check below fails and the
        // validation exception is thrown instead.
        try {
            endpointFeature = getMartiniPackage().getFeature(EndpointFeature.class);
        } catch (final FeatureNotSupported e) {
        }
        // Both the feature and its trigger service are needed, because startInternal calls
        // getTriggerService on the feature and hands the result to the provider.
        if (endpointFeature != null && endpointFeature.getTriggerService() != null) {
            return;
        }
        throw new PackageComponentValidationException("Unable to start Component [" + COMPONENT_NAME
                + "]. Endpoint Feature is not properly initialized during Package load phase", this);
    }

    @Override
    protected void startInternal() throws PackageComponentException {
        final MartiniPackage martiniPackage = getMartiniPackage();
        final EndpointFeature endpointFeature = martiniPackage.getFeature(EndpointFeature.class);
        // The active service is built on the same trigger service that the load phase created.
        this.endpointService = this.provider.createActiveEndpointService(martiniPackage,
                endpointFeature.getTriggerService());
        // The new feature keeps the load-phase trigger service but holds the wrapped active
        // service.
        final EndpointFeature feature = new EndpointFeature(getMartiniPackage(), endpointFeature.getTriggerService(),
                new ProtectedEndpointService(this.endpointService));
        this.loadPhaseFeature = getMartiniPackage().setFeature(feature);
        // A null return means there was no load-phase feature to replace, so stop and rollback
        // would have nothing to put back.
        if (this.loadPhaseFeature == null) {
            throw new AssertionError("No Loading Phase Endpoint Feature found");
        }
    }

    @Override
    protected void internalRollback() {
        if (this.endpointService != null) {
            try {
                this.endpointService.close();
                // Cleared only after a successful close; if close throws, the field keeps the
                // reference.
                this.endpointService = null;
            } catch (final Exception e) {
                this.logger.warn("Unable to stop Endpoint Service during rollback. Potential memory leak may occur");
            }
        }
        // Runs even when close failed, so the package always gets the saved feature back.
        getMartiniPackage().setFeature(this.loadPhaseFeature);
        this.loadPhaseFeature = null;
    }

    @Override
    protected void stopInternal() throws PackageComponentException {
        try {
            if (this.endpointService != null) {
                this.endpointService.close();
            }
        } catch (final Throwable e) {
            this.logger.error("There was a problem in closing the Endpoint Service. Memory leak may occur.", e);
        }
        this.endpointService = null;
        getMartiniPackage().setFeature(this.loadPhaseFeature);
        this.loadPhaseFeature = null;
    }

    /**
     * Forwards every EndpointService call to the active service except close, so holders of the
     * feature cannot shut it down.
     */
    private final class ProtectedEndpointService implements EndpointService {

        private final EndpointService endpointService;

        public ProtectedEndpointService(final EndpointService endpointService) {
            this.endpointService = Objects.requireNonNull(endpointService, "endpointService is null");
        }

        @Override
        public void close() throws Exception {
            // Close is refused here because only stopInternal and internalRollback may close the
            // real service.
            throw new UnsupportedOperationException("Endpoint Service does not support close. Consider stopping "
                    + "Martini Package to properly close Endpoint Service");
        }

        @Override
        public int countStartedEndpoints() {
            return this.endpointService.countStartedEndpoints();
        }

        @Override
        public boolean deleteEndpoint(final String endpointId) {
            return this.endpointService.deleteEndpoint(endpointId);
        }

        @Override
        public Optional<Endpoint> getEndpoint(final String endpointId) {
            return this.endpointService.getEndpoint(endpointId);
        }

        @Override
        public Collection<Endpoint> getEndpoints() {
            return this.endpointService.getEndpoints();
        }

        @Override
        public Collection<Endpoint> getEndpoints(final Pageable pageable) {
            return this.endpointService.getEndpoints(pageable);
        }

        @Override
        public void saveEndpoint(final Endpoint endpoint) {
            this.endpointService.saveEndpoint(endpoint);
        }

        @Override
        public void startEndpoint(final String endpointId) {
            this.endpointService.startEndpoint(endpointId);
        }

        @Override
        public void stopEndpoint(final String endpointId) {
            this.endpointService.stopEndpoint(endpointId);
        }

        @Override
        public void validateEndpoint(final Endpoint endpoint) {
            this.endpointService.validateEndpoint(endpoint);
        }

        @Override
        public void writeLogs(final String endpointId, final OutputStream out) throws IOException {
            this.endpointService.writeLogs(endpointId, out);
        }

    }

}
