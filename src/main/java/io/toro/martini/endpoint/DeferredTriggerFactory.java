/*
 * Each implementation binds one endpoint type to the names and classes of the context values that
 * endpoint type offers.
 */
package io.toro.martini.endpoint;

import java.util.Map;

/**
 * What one endpoint type hands its triggers: the names and types of the context values.
 * The library's caller hands implementations in.
 */
public interface DeferredTriggerFactory<E extends Endpoint, T> {

    Endpoint.Type getTriggerType();

    Map<String, Class> getContextTypeMap();

}
