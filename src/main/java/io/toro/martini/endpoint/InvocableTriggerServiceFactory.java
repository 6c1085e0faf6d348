/*
 * Builds a fresh InvocableTriggerService for each package from one shared factory list and the
 * common parameters. When interceptors are set, it wraps that service in an
 * InterceptableTriggerService. The setters affect only services created after they are called,
 * because each service receives the current values at creation.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import io.toro.martini.ipackage.MartiniPackage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InvocableTriggerServiceFactory implements TriggerServiceFactory {

    private static final Logger logger = LoggerFactory.getLogger(InvocableTriggerServiceFactory.class);

    private final List<DeferredTriggerFactory<?, ?>> factories;
    private List<TriggerInterceptor> triggerInterceptors;
    private Map<String, Class> commonParameters;

    InvocableTriggerServiceFactory(List<DeferredTriggerFactory<? extends Endpoint, ?>> factories) {
        // The raw cast widens the element type to DeferredTriggerFactory<?, ?>. The list is kept
        // as given, so every created service shares it.
        this.factories = (List) Preconditions.checkNotNull(factories, "null factories");
        triggerInterceptors = Collections.emptyList();
        commonParameters = Collections.emptyMap();

        // An empty list is accepted. Then no service is compatible with any type, and only FTP
        // server endpoints resolve.
        if (this.factories.isEmpty()) {
            logger.warn("There are no configured endpoint factories. Martini will not be able" +
                " to construct actual triggers for the endpoints.");
        }
    }

    void setTriggerInterceptors(List<TriggerInterceptor> triggerInterceptors) {
        this.triggerInterceptors = triggerInterceptors;
    }

    void setCommonParameters(Map<String, Class> commonParameters) {
        // Passed to each service created afterwards, and InvocableTriggerService rejects a null
        // map.
        this.commonParameters = commonParameters;
    }

    @Override
    public TriggerService create(MartiniPackage martiniPackage) {

        final String packageName = martiniPackage.getName();
        logger.debug("Creating a new trigger service for package '{}'...", packageName);

        TriggerService triggerService = new InvocableTriggerService(
            factories, martiniPackage, commonParameters);

        if (!triggerInterceptors.isEmpty()) {
            // Copied into an array at creation, so later calls to setTriggerInterceptors leave
            // this service's interceptors unchanged.
            final TriggerInterceptor[] interceptors = triggerInterceptors.toArray(new TriggerInterceptor[0]);
            triggerService = new InterceptableTriggerService(triggerService, interceptors);
        }

        logger.debug("Successfully created trigger service for package '{}'", packageName);
        return triggerService;
    }
}
