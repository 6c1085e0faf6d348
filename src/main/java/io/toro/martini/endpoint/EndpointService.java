/*
 * Endpoint operations for one package, with endpoints addressed by name as endpointId. The
 * interface is AutoCloseable so that closing can end what the service started; the in-memory
 * service does this by stopping each started endpoint. Unknown names and endpoints that do not fit
 * are refused with unchecked exceptions.
 */
package io.toro.martini.endpoint;

import io.toro.common.data.Pageable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Optional;

/**
 * Keeps, starts and stops the endpoints of one package.
 */
public interface EndpointService extends AutoCloseable {

    int countStartedEndpoints();

    boolean deleteEndpoint(String endpointId);

    Optional<Endpoint> getEndpoint(String endpointId);

    Collection<Endpoint> getEndpoints();

    Collection<Endpoint> getEndpoints(Pageable pageable);

    void saveEndpoint(Endpoint endpoint);

    void startEndpoint(String endpointId);

    void stopEndpoint(String endpointId);

    void validateEndpoint(Endpoint endpoint);

    void writeLogs(String endpointId, OutputStream out) throws IOException;

}
