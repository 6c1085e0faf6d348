/*
 * Unchecked, so refusals such as an unknown endpoint name need no throws clauses.
 */
package io.toro.martini.endpoint;

public class EndpointServiceException extends RuntimeException {

    public EndpointServiceException(String message) {
        super(message);
    }
}
