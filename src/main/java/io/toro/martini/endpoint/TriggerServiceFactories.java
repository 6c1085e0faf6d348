/*
 * Static helper only, so the constructor is private. create builds one
 * InvocableTriggerServiceFactory over the endpoint-type factories and then sets the interceptors
 * and the common parameters. The common parameters are the values every endpoint type offers on
 * top of its own.
 */
package io.toro.martini.endpoint;

import java.util.List;
import java.util.Map;

/**
 * Builds the trigger service factory from what the library's caller hands in.
 */
public final class TriggerServiceFactories {

    private TriggerServiceFactories() {
    }

    public static TriggerServiceFactory create(List<DeferredTriggerFactory<? extends Endpoint, ?>> factories,
                                               List<TriggerInterceptor> interceptors,
                                               Map<String, Class> commonParameters) {

        final InvocableTriggerServiceFactory factory = new InvocableTriggerServiceFactory(factories);
        factory.setTriggerInterceptors(interceptors);
        factory.setCommonParameters(commonParameters);
        return factory;
    }
}
