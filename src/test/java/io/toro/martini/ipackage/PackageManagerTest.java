/*
 * Tests how PackageManager takes a package through load, start, stop and unload, and what the
 * package's EndpointFeature allows in each phase. Each test builds a manager over an in-memory
 * endpoint provider and loads a package whose services TriggerServiceTest registers. Endpoints can
 * be saved after load, but they only run after start. Stop ends the running endpoints, and unload
 * removes the feature. A provider failure during start must leave the load-phase feature in place.
 */
package io.toro.martini.ipackage;

import static io.toro.martini.endpoint.TriggerServiceTest.REPORT;
import static io.toro.martini.endpoint.TriggerServiceTest.UPLOAD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.common.data.Pageable;
import io.toro.martini.endpoint.Endpoint;
import io.toro.martini.endpoint.EndpointFeature;
import io.toro.martini.endpoint.EndpointService;
import io.toro.martini.endpoint.EndpointServiceException;
import io.toro.martini.endpoint.InMemoryEndpointServiceProvider;
import io.toro.martini.endpoint.TriggerService;
import io.toro.martini.endpoint.TriggerServiceException;
import io.toro.martini.endpoint.TriggerServiceFactories;
import io.toro.martini.endpoint.TriggerServiceTest;
import io.toro.martini.ipackage.exception.FeatureNotSupported;
import io.toro.martini.ipackage.exception.PackageComponentValidationException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PackageManagerTest {

    /**
     * Shared endpoint values; each test saves them into its own package name, so no state crosses
     * tests.
     */
    private static final Endpoint NIGHTLY = new Endpoint("nightly", Endpoint.Type.SCHEDULER, REPORT);
    private static final Endpoint INBOX = new Endpoint("inbox", Endpoint.Type.FTP_SERVER, UPLOAD);

    /**
     * The trigger factory gets only TriggerServiceTest's scheduler plus an empty list and map; the
     * provider is a parameter so a test can override it.
     */
    private static PackageManager manager(InMemoryEndpointServiceProvider provider) {
        return new PackageManager(TriggerServiceFactories.create(List.of(TriggerServiceTest.scheduler()),
            List.of(), Map.of()), provider);
    }

    /** Loads a package whose services are registered, with its endpoints saved. */
    private static MartiniPackage load(PackageManager manager, String name, Endpoint... endpoints)
        throws Exception {

        // Services must be registered before manager.load, as the Javadoc above requires.
        TriggerServiceTest.packageWithServices(name);
        final MartiniPackage martiniPackage = manager.load(name);
        for (final Endpoint endpoint : endpoints) {
            // Saving goes through the load-phase feature, which accepts saves even though it
            // refuses starts.
            endpoints(martiniPackage).saveEndpoint(endpoint);
        }
        return martiniPackage;
    }

    private static EndpointService endpoints(MartiniPackage martiniPackage) {
        return martiniPackage.getFeature(EndpointFeature.class).getEndpointService();
    }

    @Test
    void loadedPackageKeepsEndpointsButRefusesStarts() throws Exception {
        final MartiniPackage loaded = load(manager(new InMemoryEndpointServiceProvider()), "pm-load", NIGHTLY);

        // The collection is copied to a List so the comparison with List.of is ordered and
        // type-compatible.
        assertEquals(List.of(NIGHTLY), List.copyOf(endpoints(loaded).getEndpoints()));
        // Both refusals must name the package in quotes, here 'pm-load'.
        assertTrue(assertThrows(EndpointServiceException.class, () -> endpoints(loaded).startEndpoint("nightly"))
            .getMessage().contains("'pm-load'"));
        assertTrue(assertThrows(EndpointServiceException.class, () -> endpoints(loaded).stopEndpoint("nightly"))
            .getMessage().contains("'pm-load'"));
    }

    @Test
    void startedPackageRunsItsEndpoints() throws Exception {
        final PackageManager manager = manager(new InMemoryEndpointServiceProvider());
        final MartiniPackage started = load(manager, "pm-start", NIGHTLY, INBOX);
        manager.start(started);
        // The feature is read only after start, because the load-phase feature refuses starts.
        final EndpointFeature feature = started.getFeature(EndpointFeature.class);
        final EndpointService service = feature.getEndpointService();

        service.startEndpoint("nightly");
        service.startEndpoint("inbox");
        assertEquals(2, service.countStartedEndpoints());
        service.stopEndpoint("inbox");
        assertEquals(1, service.countStartedEndpoints());
        // With nightly then inbox saved, Pageable(1, 1) must yield just nightly.
        assertEquals(List.of(NIGHTLY), service.getEndpoints(new Pageable(1, 1)));
        assertEquals(INBOX, feature.getEndpoint("inbox").orElseThrow());
        // inbox exists but is FTP_SERVER, so a SCHEDULER-filtered lookup is empty.
        assertTrue(feature.getEndpoint("inbox", Endpoint.Type.SCHEDULER).isEmpty());

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        service.writeLogs("nightly", out);
        // Each log line is an instant, a space, then the message; nightly logged only "saved" then
        // "started".
        final List<String> lines = out.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList());
        assertEquals(List.of("saved", "started"),
            lines.stream().map(line -> line.substring(line.indexOf(' ') + 1)).collect(Collectors.toList()));
        // Throws if the prefix is not an ISO-8601 instant, failing the test.
        Instant.parse(lines.get(0).substring(0, lines.get(0).indexOf(' ')));

        // Deleting a running endpoint also drops it from the started count; a second delete
        // reports false.
        assertTrue(service.deleteEndpoint("nightly"));
        assertEquals(0, service.countStartedEndpoints());
        assertFalse(service.deleteEndpoint("nightly"));
        // Logs go with the endpoint, so reading them after delete fails.
        assertThrows(EndpointServiceException.class, () -> service.writeLogs("nightly", out));
        // The package's service may not be closed by callers.
        assertThrows(UnsupportedOperationException.class, service::close);
        // A scheduler endpoint with UPLOAD is rejected by the trigger service, and its exception
        // surfaces unwrapped.
        assertThrows(TriggerServiceException.class,
            () -> service.saveEndpoint(new Endpoint("bad", Endpoint.Type.SCHEDULER, UPLOAD)));
    }

    @Test
    void stopEndsStartedEndpointsAndUnloadDropsTheFeature() throws Exception {
        final PackageManager manager = manager(new InMemoryEndpointServiceProvider());
        final MartiniPackage martiniPackage = load(manager, "pm-stop", NIGHTLY);
        manager.start(martiniPackage);
        final EndpointService live = endpoints(martiniPackage);
        live.startEndpoint("nightly");

        // Stop must end endpoints still running, and the reference held from the started phase
        // reflects that.
        manager.stop(martiniPackage);
        assertEquals(0, live.countStartedEndpoints());
        // After stop, the feature refuses starts again, as it did after load.
        assertThrows(EndpointServiceException.class, () -> endpoints(martiniPackage).startEndpoint("nightly"));

        manager.unload(martiniPackage);
        // After unload, getFeature throws instead of returning a feature.
        assertThrows(FeatureNotSupported.class, () -> endpoints(martiniPackage));
    }

    @Test
    void failedStartsRollBack() throws Exception {
        // A one-element array lets the anonymous provider read a flag the test flips later.
        final boolean[] failing = {false};
        final PackageManager manager = manager(new InMemoryEndpointServiceProvider() {
            @Override
            public EndpointService createActiveEndpointService(MartiniPackage miPackage, TriggerService service) {
                if (failing[0]) {
                    throw new IllegalStateException("provider down");
                }
                return super.createActiveEndpointService(miPackage, service);
            }
        });
        // A package that was never loaded fails validation on start.
        assertThrows(PackageComponentValidationException.class, () -> manager.start(new MartiniPackage("pm-never")));

        final MartiniPackage martiniPackage = load(manager, "pm-fail");
        final EndpointFeature loadPhaseFeature = martiniPackage.getFeature(EndpointFeature.class);
        // Set only after load, so loading succeeds and only start hits the throwing provider.
        failing[0] = true;
        assertEquals("provider down",
            assertThrows(IllegalStateException.class, () -> manager.start(martiniPackage)).getMessage());
        // Rollback must restore the very same load-phase feature object, not a new one.
        assertSame(loadPhaseFeature, martiniPackage.getFeature(EndpointFeature.class));
    }
}
