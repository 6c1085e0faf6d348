/*
 * Unchecked refusal to turn a service name into a trigger for an endpoint type.
 */
package io.toro.martini.endpoint;

public class TriggerServiceException extends RuntimeException {

    public TriggerServiceException(String message) {
        super(message);
    }
}
