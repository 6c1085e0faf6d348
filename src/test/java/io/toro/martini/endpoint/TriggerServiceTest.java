/*
 * Tests the trigger service built by TriggerServiceFactories for a package with three services in
 * container demo.jobs. report needs firedAt and may take note, upload needs file, and retry needs
 * tries as a Long. The scheduler offers firedAt and tries as an Integer, while the common
 * parameters give tries as a Long. The tests check firing, refusals, compatible types, type maps,
 * interceptor order and EndpointFeatureConfig's lookups and equality.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.martini.invoker.HierarchicalServiceContainerProvider;
import io.toro.martini.invoker.Parameter;
import io.toro.martini.invoker.Service;
import io.toro.martini.invoker.ServiceContainer;
import io.toro.martini.ipackage.MartiniPackage;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class TriggerServiceTest {

    public static final String REPORT = "code:demo.jobs.report";
    public static final String UPLOAD = "code:demo.jobs.upload";
    private static final String RETRY = "code:demo.jobs.retry";
    /**
     * A fixed instant, so that expected strings such as "report at " plus NOW stay stable.
     */
    private static final Instant NOW = Instant.parse("2026-12-15T10:00:00Z");

    /** A caller's endpoint type with the context values it hands its triggers. */
    public static DeferredTriggerFactory<Endpoint, Object> scheduler() {
        return new DeferredTriggerFactory<>() {
            @Override
            public Endpoint.Type getTriggerType() {
                return Endpoint.Type.SCHEDULER;
            }

            @Override
            public Map<String, Class> getContextTypeMap() {
                return Map.of("firedAt", Instant.class, "tries", Integer.class);
            }
        };
    }

    /** Registers the package's services: one fits the scheduler, one does not. */
    public static MartiniPackage packageWithServices(String name) {
        final MartiniPackage martiniPackage = new MartiniPackage(name);
        // Registries are shared by package name, so calling this twice with one name replaces the
        // demo.jobs container with a fresh, equal one.
        HierarchicalServiceContainerProvider.INSTANCE.apply(martiniPackage).register("code",
            new ServiceContainer("demo.jobs")
                .add("report", new Service(List.of(new Parameter("firedAt", Instant.class, false),
                    new Parameter("note", String.class, true)), values -> "report at " + values.get("firedAt")))
                .add("upload", new Service(List.of(new Parameter("file", String.class, false)), values -> "up"))
                .add("retry", new Service(List.of(new Parameter("tries", Long.class, false)), values -> "retry")));
        return martiniPackage;
    }

    private static TriggerService<?> triggerService(List<TriggerInterceptor> interceptors) {
        // Each call builds a new factory and registers the services again under the name
        // trigger-test.
        return TriggerServiceFactories.create(List.of(scheduler()), interceptors, Map.of("tries", Long.class))
            .create(packageWithServices("trigger-test"));
    }

    @Test
    void resolvedTriggersRunTheirService() {
        final TriggerService<?> service = triggerService(List.of());

        assertEquals("report at " + NOW,
            service.resolve(REPORT, Endpoint.Type.SCHEDULER).fire(new Context(Map.of("firedAt", NOW))));
        // FTP_SERVER has no factory here, yet resolving succeeds and firing returns null rather
        // than upload's "up", so the upload body does not run.
        assertNull(service.resolve(UPLOAD, Endpoint.Type.FTP_SERVER).fire(new Context(Map.of("file", "a"))));

        // A HashMap is used because Map.of rejects null values; the context lacks firedAt, yet
        // report still runs and formats the missing value as null.
        final Map<String, Object> lacking = new HashMap<>();
        lacking.put("other", null);
        assertEquals("report at null",
            service.resolve(new Endpoint("nightly", Endpoint.Type.SCHEDULER, REPORT)).fire(new Context(lacking)));

        // A first scheduler factory that rejects the service must not block a later one that fits.
        final DeferredTriggerFactory<Endpoint, Object> rejecting = new DeferredTriggerFactory<>() {
            @Override
            public Endpoint.Type getTriggerType() {
                return Endpoint.Type.SCHEDULER;
            }

            @Override
            public Map<String, Class> getContextTypeMap() {
                return Map.of("firedAt", String.class);
            }
        };
        // The rejecting factory offers firedAt as a String, which report's Instant parameter
        // cannot accept, so only the second factory fits and report runs.
        assertEquals("report at " + NOW, TriggerServiceFactories.create(List.of(rejecting, scheduler()), List.of(), Map.of())
            .create(packageWithServices("two-schedulers")).resolve(REPORT, Endpoint.Type.SCHEDULER)
            .fire(new Context(Map.of("firedAt", NOW))));
    }

    @Test
    void resolveRefusesWhatDoesNotFit() {
        final TriggerService<?> service = triggerService(List.of());

        // Each refusal names what failed: the type key 'scheduler' when upload's file is not
        // offered, then the unknown container, then the unknown service.
        assertTrue(assertThrows(TriggerServiceException.class,
            () -> service.resolve(UPLOAD, Endpoint.Type.SCHEDULER)).getMessage().contains("'scheduler'"));
        assertTrue(assertThrows(TriggerServiceException.class,
            () -> service.resolve("code:demo.other.report", Endpoint.Type.SCHEDULER))
            .getMessage().contains("'demo.other'"));
        assertTrue(assertThrows(TriggerServiceException.class,
            () -> service.resolve("code:demo.jobs.missing", Endpoint.Type.SCHEDULER))
            .getMessage().contains("'missing'"));
        // A name without ':' fails parsing, and that IllegalArgumentException reaches the caller
        // unwrapped.
        assertThrows(IllegalArgumentException.class, () -> service.resolve("report", Endpoint.Type.SCHEDULER));
    }

    @Test
    void compatibleTypesAndTypeMapsCountCommonParameters() {
        final TriggerService<?> service = triggerService(List.of());

        assertEquals(Set.of(Endpoint.Type.SCHEDULER), service.resolveCompatibleTypes(REPORT));
        // upload needs file, which no type offers, so no type is compatible, not even FTP_SERVER,
        // which has no factory here.
        assertEquals(Set.of(), service.resolveCompatibleTypes(UPLOAD));
        // Fits only because the common Long parameter overrides the scheduler's Integer one.
        assertEquals(Set.of(Endpoint.Type.SCHEDULER), service.resolveCompatibleTypes(RETRY));

        assertEquals(Map.of("firedAt", Instant.class, "tries", Long.class),
            service.getTypeMap(Endpoint.Type.SCHEDULER));
        // Common parameters are merged into every type's map, so a type without a factory gets
        // only those.
        assertEquals(Map.of("tries", Long.class), service.getTypeMap(Endpoint.Type.FTP_SERVER));
    }

    @Test
    void interceptorsRunAroundEachFireFirstOutermost() {
        final List<String> calls = new ArrayList<>();
        // Trace: the first interceptor logs "first in" and fires the second, which logs "second"
        // and fires report. The second appends "!" to the result, then the first logs "first out"
        // and returns the result unchanged.
        final TriggerService<?> service = triggerService(List.of(
            (trigger, context) -> {
                calls.add("first in");
                final Object result = trigger.fire(context);
                calls.add("first out");
                return result;
            },
            (trigger, context) -> {
                calls.add("second");
                return trigger.fire(context) + "!";
            }));

        assertEquals("report at " + NOW + "!",
            service.resolve(REPORT, Endpoint.Type.SCHEDULER).fire(new Context(Map.of("firedAt", NOW))));
        assertEquals(List.of("first in", "second", "first out"), calls);
    }

    @Test
    void featureConfigLooksUpEndpointsAndComparesBySet() {
        final Endpoint scheduled = new Endpoint("inbox", Endpoint.Type.SCHEDULER, REPORT);
        final Endpoint ftp = new Endpoint("inbox", Endpoint.Type.FTP_SERVER, UPLOAD);
        // Both endpoints are named inbox, so the name-only lookup finds one of them and the type
        // decides the two-argument lookup.
        final EndpointFeatureConfig config = new EndpointFeatureConfig(Set.of(scheduled, ftp));

        assertTrue(config.getEndpoint("inbox").isPresent());
        assertTrue(config.getEndpoint("outbox").isEmpty());
        assertEquals(ftp, config.getEndpoint("inbox", Endpoint.Type.FTP_SERVER).orElseThrow());
        // Equality and hash code follow the set of endpoints, not the order in which they were
        // listed.
        assertEquals(config, new EndpointFeatureConfig(Set.of(ftp, scheduled)));
        assertEquals(config.hashCode(), new EndpointFeatureConfig(Set.of(ftp, scheduled)).hashCode());
        assertNotEquals(config, new EndpointFeatureConfig(Set.of(ftp)));
    }
}
