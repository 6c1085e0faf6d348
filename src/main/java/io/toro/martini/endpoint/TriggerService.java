/*
 * resolve throws when the service does not fit the type; getTypeMap lists the value names and
 * classes that a type's triggers receive.
 */
package io.toro.martini.endpoint;

import java.util.Collection;
import java.util.Map;

/**
 * Turns the service names of one package into triggers for endpoint types.
 */
public interface TriggerService<T> {

    Trigger<T> resolve(String name, Endpoint.Type endpointType);

    Trigger<T> resolve(Endpoint endpoint);

    Collection<Endpoint.Type> resolveCompatibleTypes(String name);

    Map<String, Class> getTypeMap(Endpoint.Type type);

}
