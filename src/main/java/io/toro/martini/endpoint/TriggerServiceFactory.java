/*
 * Contract for creating a trigger service for a given package.
 */
package io.toro.martini.endpoint;

import io.toro.martini.ipackage.MartiniPackage;

public interface TriggerServiceFactory {

    TriggerService<?> create(MartiniPackage martiniPackage);

}
