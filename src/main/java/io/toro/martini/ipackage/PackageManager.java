/*
 * Runs packages through two phases, each a list of component factories. load creates a new package
 * and runs the load phase, start runs the start phase on it, and stop and unload stop what those
 * phases started. Each phase's components are kept per package in a deque, newest first. Both
 * phases are built from one provider, so they share the endpoints kept for a package.
 */
package io.toro.martini.ipackage;

import io.toro.martini.endpoint.EndpointServiceProvider;
import io.toro.martini.endpoint.TriggerServiceFactory;
import io.toro.martini.ipackage.exception.PackageComponentException;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads, starts, stops and unloads packages by running the components of each phase: the load
 * phase sets up the endpoint feature, the start phase swaps in the live endpoint service.
 */
public class PackageManager {

    private final List<PackageComponentFactory<?>> loadPhase;
    private final List<PackageComponentFactory<?>> startPhase;
    /**
     * Keyed by package identity, since MartiniPackage does not override equals, so callers must
     * pass back the object that load returned.
     */
    private final Map<MartiniPackage, Deque<PackageComponent>> loaded = new HashMap<>();
    private final Map<MartiniPackage, Deque<PackageComponent>> started = new HashMap<>();

    public PackageManager(TriggerServiceFactory triggerServiceFactory, EndpointServiceProvider provider) {
        loadPhase = List.of(new EndpointTriggerServiceComponentFactory(triggerServiceFactory, provider));
        startPhase = List.of(new EndpointServiceComponentFactory(provider));
    }

    public MartiniPackage load(String name) throws PackageComponentException {
        final MartiniPackage martiniPackage = new MartiniPackage(name);
        // Recorded only when the whole phase succeeds, so a failed load leaves no entry.
        loaded.put(martiniPackage, run(martiniPackage, loadPhase));
        return martiniPackage;
    }

    public void start(MartiniPackage martiniPackage) throws PackageComponentException {
        started.put(martiniPackage, run(martiniPackage, startPhase));
    }

    public void stop(MartiniPackage martiniPackage) throws PackageComponentException {
        stop(started, martiniPackage);
    }

    public void unload(MartiniPackage martiniPackage) throws PackageComponentException {
        // Start-phase components stop before load-phase ones; for a package that was never
        // started, this first call finds nothing.
        stop(martiniPackage);
        stop(loaded, martiniPackage);
    }

    /**
     * Creates, validates and starts each component in turn. When one fails, it and those already
     * started are rolled back, newest first, and the failure is rethrown.
     */
    private static Deque<PackageComponent> run(MartiniPackage martiniPackage,
                                               List<PackageComponentFactory<?>> phase)
        throws PackageComponentException {

        final Deque<PackageComponent> components = new ArrayDeque<>();
        for (final PackageComponentFactory<?> factory : phase) {
            final PackageComponent component = factory.createComponent(martiniPackage);
            // Pushed before validation so that a component failing validation is rolled back too.
            components.push(component);
            try {
                component.validateInternal();
                component.startInternal();
            } catch (final PackageComponentException | RuntimeException e) {
                // Iterating the deque runs newest first, so the failing component is rolled back
                // before those started earlier.
                components.forEach(PackageComponent::internalRollback);
                throw e;
            }
        }
        return components;
    }

    /**
     * Stops the package's components of one phase, newest first. A package that never ran the
     * phase has none.
     */
    private static void stop(Map<MartiniPackage, Deque<PackageComponent>> phase, MartiniPackage martiniPackage)
        throws PackageComponentException {

        for (final PackageComponent component : phase.getOrDefault(martiniPackage, new ArrayDeque<>())) {
            component.stopInternal();
        }
        // Removed so that a second stop, or the one inside unload, does nothing.
        phase.remove(martiniPackage);
    }
}
