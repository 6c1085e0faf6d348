/*
 * Turns service names in one package into triggers for endpoint types. A service is compatible
 * with a factory when the factory's type map is empty, or when Service.supports accepts that map
 * combined with the common parameters. resolve checks compatibility first and picks the first
 * matching factory in list order. It returns an InvocableTrigger whose supplier loads the service
 * again and re-checks it against that factory on every fire. Each name is parsed by Identifier
 * into a container type, container and service name, and is looked up through the package's
 * HierarchicalServiceContainerRegistry.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;

import io.toro.martini.invoker.HierarchicalServiceContainerProvider;
import io.toro.martini.invoker.HierarchicalServiceContainerRegistry;
import io.toro.martini.invoker.Identifier;
import io.toro.martini.invoker.Service;
import io.toro.martini.invoker.ServiceContainer;
import io.toro.martini.ipackage.MartiniPackage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Turns a service name into a trigger for an endpoint type. It uses the first factory registered
 * for that type that accepts the service, plus common parameters that every service may also receive.
 */
final class InvocableTriggerService implements TriggerService<Object> {

    /**
     * List order matters, because findFactory and getTypeMap both take the first factory of a
     * given type.
     */
    private final List<DeferredTriggerFactory<?, ?>> factories;
    private final MartiniPackage thePackage;
    private final Map<String, Class> commonParams;

    InvocableTriggerService(List<DeferredTriggerFactory<?, ?>> factories,
                            MartiniPackage thePackage) {

        this(factories, thePackage, Collections.emptyMap());
    }

    InvocableTriggerService(List<DeferredTriggerFactory<?, ?>> factories,
                            MartiniPackage thePackage,
                            Map<String, Class> commonParams) {

        this.thePackage = Preconditions.checkNotNull(thePackage, "null package");
        this.factories = Preconditions.checkNotNull(factories, "null factories");
        this.commonParams = Preconditions.checkNotNull(commonParams, "null common params");
    }

    @Override
    public Trigger<Object> resolve(String name, Endpoint.Type endpointType) {

        Preconditions.checkArgument(endpointType != null, "null endpoint type");

        // FTP server endpoints get EmptyTrigger.INSTANCE before any service lookup, so the name is
        // not checked for that type.
        if (endpointType == Endpoint.Type.FTP_SERVER) {
            return EmptyTrigger.INSTANCE;
        }

        // Loads the service and tests it against every factory, and findFactory then loads it
        // again. A missing container or service throws TriggerServiceException at this point.
        final Collection<Endpoint.Type> compatibleTypes = resolveCompatibleTypes(name);
        if (!compatibleTypes.contains(endpointType)) {
            throw new TriggerServiceException("The trigger '" + name + "' is not compatible "
                + "with the endpoint type '" + endpointType.getKey() + "'");
        }

        final DeferredTriggerFactory<?, ?> factory = findFactory(endpointType, getService(name));
        // The factory is fixed now, but resolveService reloads the service on each fire. A service
        // that changed after resolution and no longer fits therefore fails when fired.
        return new InvocableTrigger(name, () -> resolveService(name, factory), commonParams);
    }

    @Override
    public Trigger<Object> resolve(Endpoint endpoint) {
        Preconditions.checkArgument(endpoint != null, "null endpoint");
        // Resolves by the service the endpoint names, not by the endpoint's own name.
        return resolve(endpoint.service(), endpoint.type());
    }

    @Override
    public Collection<Endpoint.Type> resolveCompatibleTypes(String name) {
        final Service service = getService(name);
        // Collected into a set, so several factories of the same type report that type once.
        return factories.stream()
            .filter(f -> compatible(service, f.getContextTypeMap()))
            .map(DeferredTriggerFactory::getTriggerType)
            .collect(Collectors.toSet());
    }

    @Override
    public Map<String, Class> getTypeMap(Endpoint.Type type) {

        // Only the first factory of the type is used. A type with no factory yields just the
        // common parameters.
        Map<String, Class> typeMap = factories.stream()
            .filter(f -> f.getTriggerType() == type)
            .findFirst()
            .map(DeferredTriggerFactory::getContextTypeMap)
            .orElse(Collections.emptyMap());

        // Copied into a LinkedHashMap, so the factory's map is never modified and its entries come
        // first. Common parameters overwrite entries with the same name. Example: factory
        // {x=String} with common {x=Integer, y=Long} gives {x=Integer, y=Long}.
        typeMap = new LinkedHashMap<>(typeMap);
        typeMap.putAll(commonParams);
        return typeMap;
    }

    private DeferredTriggerFactory findFactory(Endpoint.Type type, Service service) {
        return factories.stream()
            .filter(f -> f.getTriggerType() == type && compatible(service, f.getContextTypeMap()))
            .findFirst()
            .orElseThrow(() -> new TriggerServiceException("Unable to find a factory "
                + "that supports endpoint type '" + type + "'"));
    }

    private boolean compatible(Service service, Map<String, Class> typeMap) {

        // no parameters required by the trigger, so anything is compatible
        if (typeMap.isEmpty()) {
            return true;
        }

        final Map<String, Class> completeParams = new HashMap<>();
        completeParams.putAll(typeMap);
        // Common parameters go in last, so they win over a factory entry with the same name.
        completeParams.putAll(commonParams);

        return service.supports(completeParams);
    }

    private Service resolveService(String name, DeferredTriggerFactory<?, ?> factory) {

        final Service service = getService(name);
        if (compatible(service, factory.getContextTypeMap())) {
            return service;
        }

        // Reached when the service, reloaded at fire time, no longer fits the factory chosen
        // during resolve.
        throw newIncompatibleTriggerException(name, thePackage.getName(), factory);
    }

    private Service getService(String name) {

        // The name is parsed here and again in getContainer, and the registry is fetched anew on
        // every call.
        final Identifier meta = Identifier.from(name);
        final ServiceContainer container = getContainer(name);

        return container.load(meta.name)
            .orElseThrow(() -> new TriggerServiceException("Couldn't find service '" +
                meta.name + "' under the '" + container.name() + "'"));
    }

    private ServiceContainer getContainer(String name) {

        final Identifier meta = Identifier.from(name);
        final HierarchicalServiceContainerRegistry registry =
            HierarchicalServiceContainerProvider.INSTANCE.apply(thePackage);

        return registry.container(meta.type, meta.container)
            .orElseThrow(() -> new TriggerServiceException("No such service group '" +
                meta.container + "' found in package '" + thePackage.getName() + "'"));
    }

    TriggerServiceException newIncompatibleTriggerException(
        String triggerName, String packageName, DeferredTriggerFactory<?, ?> factory) {

        final StringBuilder sb = new StringBuilder();
        sb.append("Found a service named '").append(triggerName).append("' under the package '")
            .append(packageName)
            .append("', but is not compatible with the endpoint '")
            .append(factory.getTriggerType().getKey())
            .append("'. Expecting parameters to only contain any of: ")
            .append(System.lineSeparator());

        // Factory parameters are listed first, then common parameters, so a name present in both
        // appears twice. The final trim drops the trailing line separator.
        Stream.concat(factory.getContextTypeMap().entrySet().stream(), commonParams.entrySet().stream())
            .forEach(entry -> sb.append("\t '").append(entry.getKey()).append("' = ")
                .append(entry.getValue().getName()).append(System.lineSeparator()));

        return new TriggerServiceException(sb.toString().trim());
    }
}
