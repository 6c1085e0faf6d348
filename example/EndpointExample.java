/*
 * Drives one package through its whole life with an in-memory endpoint store. It builds a
 * PackageManager from a scheduler endpoint type, a printing interceptor and a common packageName
 * parameter, then loads a package and registers its services. It then saves, starts and fires
 * endpoints, and finally stops and unloads the package. One provider instance backs every endpoint
 * service made for the package, so endpoints saved before the start are still there after it.
 * Services must be registered before endpoints that name them are saved or resolved.
 */
import io.toro.common.data.Pageable;
import io.toro.martini.endpoint.Context;
import io.toro.martini.endpoint.DeferredTriggerFactory;
import io.toro.martini.endpoint.Endpoint;
import io.toro.martini.endpoint.EndpointFeature;
import io.toro.martini.endpoint.EndpointService;
import io.toro.martini.endpoint.InMemoryEndpointServiceProvider;
import io.toro.martini.endpoint.TriggerInterceptor;
import io.toro.martini.endpoint.TriggerService;
import io.toro.martini.endpoint.TriggerServiceFactories;
import io.toro.martini.invoker.HierarchicalServiceContainerProvider;
import io.toro.martini.invoker.Parameter;
import io.toro.martini.invoker.Service;
import io.toro.martini.invoker.ServiceContainer;
import io.toro.martini.ipackage.MartiniPackage;
import io.toro.martini.ipackage.PackageManager;

import java.time.Instant;
import java.util.List;
import java.util.Map;

/** The caller's part: an endpoint type, an interceptor, a common parameter and a package's services. */
public class EndpointExample {

    public static void main(String[] args) throws Exception {
        // Scheduler endpoints hand their triggers one value, firedAt, as an Instant, which is
        // exactly what the summary service requires.
        final DeferredTriggerFactory<Endpoint, Object> scheduler = new DeferredTriggerFactory<>() {
            public Endpoint.Type getTriggerType() { return Endpoint.Type.SCHEDULER; }
            public Map<String, Class> getContextTypeMap() { return Map.of("firedAt", Instant.class); }
        };
        // Prints, then calls trigger.fire so the service runs; without that call the service would
        // be skipped and this lambda's return value would become the result.
        final TriggerInterceptor printing = (trigger, context) -> {
            System.out.println("   firing " + trigger + " with " + context.asMap());
            return trigger.fire(context);
        };
        // Besides each type's own values, every endpoint type also offers packageName as a String.
        final PackageManager manager = new PackageManager(TriggerServiceFactories.create(List.of(scheduler),
            List.of(printing), Map.of("packageName", String.class)), new InMemoryEndpointServiceProvider());

        // 1. Load a package and register its services; endpoints can be saved but not started.
        final MartiniPackage reports = manager.load("reports");
        // Registries are kept by package name, so this is what resolving "code:jobs.daily.summary"
        // finds: type code, container jobs.daily, service summary.
        HierarchicalServiceContainerProvider.INSTANCE.apply(reports).register("code", new ServiceContainer("jobs.daily")
            .add("summary", new Service(List.of(new Parameter("firedAt", Instant.class, false),
                new Parameter("packageName", String.class, true)),
                values -> "summary of " + values.get("packageName") + " at " + values.get("firedAt")))
            .add("upload", new Service(List.of(new Parameter("file", String.class, false)), values -> "stored")));
        final EndpointService loaded = reports.getFeature(EndpointFeature.class).getEndpointService();
        loaded.saveEndpoint(new Endpoint("nightly", Endpoint.Type.SCHEDULER, "code:jobs.daily.summary"));
        loaded.saveEndpoint(new Endpoint("inbox", Endpoint.Type.FTP_SERVER, "code:jobs.daily.upload"));
        System.out.println("1. saved " + loaded.getEndpoints().size() + " endpoints");
        printRefusal(() -> loaded.startEndpoint("nightly"));
        // Expected to be refused: upload requires a file value that neither the scheduler's map
        // nor the common parameter supplies.
        printRefusal(() -> loaded.saveEndpoint(new Endpoint("wrong", Endpoint.Type.SCHEDULER, "code:jobs.daily.upload")));

        // 2. Start the package and its endpoints.
        manager.start(reports);
        // Fetched again because starting the package puts a different endpoint service into the
        // feature, so the earlier loaded reference is not the live one.
        final EndpointFeature feature = reports.getFeature(EndpointFeature.class);
        final EndpointService live = feature.getEndpointService();
        live.startEndpoint("nightly");
        live.startEndpoint("inbox");
        System.out.println("2. started endpoints: " + live.countStartedEndpoints());
        live.getEndpoints(new Pageable(0, 10)).forEach(endpoint -> System.out.println("   " + endpoint));

        // 3. Fire the scheduler endpoint's trigger as the scheduler would.
        final TriggerService<?> triggers = feature.getTriggerService();
        final Endpoint nightly = feature.getEndpoint("nightly", Endpoint.Type.SCHEDULER).orElseThrow();
        // The resolved trigger is wrapped by the printing interceptor, so the context is printed
        // before the summary service runs and returns its text.
        final Object result = triggers.resolve(nightly)
            .fire(new Context(Map.of("firedAt", Instant.now(), "packageName", reports.getName())));
        System.out.println("3. service returned: " + result);
        System.out.println("   compatible types: " + triggers.resolveCompatibleTypes(nightly.service()));
        System.out.println("   scheduler type map: " + triggers.getTypeMap(Endpoint.Type.SCHEDULER));

        // 4. Write the endpoint's log, then stop and unload the package.
        System.out.println("4. log of 'nightly':");
        live.writeLogs("nightly", System.out);
        // Unload calls stop again, which finds no start-phase components left, and then stops the
        // load phase's components.
        manager.stop(reports);
        manager.unload(reports);
        System.out.println("   stopped and unloaded; endpoints still started: " + live.countStartedEndpoints());
    }

    /**
     * Runs one step and prints the message of any unchecked exception, such as the endpoint and
     * trigger service refusals, so main goes on to the next step.
     */
    private static void printRefusal(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            System.out.println("   refused: " + e.getMessage());
        }
    }
}
