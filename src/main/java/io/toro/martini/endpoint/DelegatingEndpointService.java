/*
 * Base decorator for EndpointService. Every method hands its arguments unchanged to the one
 * delegate given at construction and returns its result, so the delegate's exceptions reach the
 * caller as they are. A subclass overrides only the calls it changes, and the rest keep the
 * delegate's behaviour. This includes close, which closes the delegate.
 */
package io.toro.martini.endpoint;

import io.toro.common.data.Pageable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

/**
 * Forwards every call to the delegate. Subclasses override the calls they change.
 */
public abstract class DelegatingEndpointService implements EndpointService {

    private final EndpointService delegate;

    protected DelegatingEndpointService(EndpointService delegate) {
        // A null delegate fails here at construction rather than at the first forwarded call.
        this.delegate = Objects.requireNonNull(delegate, "delegate is null");
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public int countStartedEndpoints() {
        return delegate.countStartedEndpoints();
    }

    @Override
    public boolean deleteEndpoint(String endpointId) {
        return delegate.deleteEndpoint(endpointId);
    }

    @Override
    public Optional<Endpoint> getEndpoint(String endpointId) {
        return delegate.getEndpoint(endpointId);
    }

    @Override
    public Collection<Endpoint> getEndpoints() {
        return delegate.getEndpoints();
    }

    @Override
    public Collection<Endpoint> getEndpoints(Pageable pageable) {
        return delegate.getEndpoints(pageable);
    }

    @Override
    public void saveEndpoint(Endpoint endpoint) {
        delegate.saveEndpoint(endpoint);
    }

    @Override
    public void startEndpoint(String endpointId) {
        delegate.startEndpoint(endpointId);
    }

    @Override
    public void stopEndpoint(String endpointId) {
        delegate.stopEndpoint(endpointId);
    }

    @Override
    public void validateEndpoint(Endpoint endpoint) {
        delegate.validateEndpoint(endpoint);
    }

    @Override
    public void writeLogs(String endpointId, OutputStream out) throws IOException {
        delegate.writeLogs(endpointId, out);
    }
}
