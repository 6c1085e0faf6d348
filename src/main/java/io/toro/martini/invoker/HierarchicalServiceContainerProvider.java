/*
 * Enum singleton holding registries in a ConcurrentHashMap keyed by package name. computeIfAbsent
 * makes each registry once, so callers with different MartiniPackage objects of the same name get
 * one shared registry. Nothing here ever removes a registry.
 */
package io.toro.martini.invoker;

import io.toro.martini.ipackage.MartiniPackage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Hands out one service container registry per package name, made on first request.
 */
public enum HierarchicalServiceContainerProvider
    implements Function<MartiniPackage, HierarchicalServiceContainerRegistry> {

    INSTANCE;

    private final Map<String, HierarchicalServiceContainerRegistry> registries = new ConcurrentHashMap<>();

    @Override
    public HierarchicalServiceContainerRegistry apply(MartiniPackage martiniPackage) {
        return registries.computeIfAbsent(martiniPackage.getName(),
            name -> new HierarchicalServiceContainerRegistry());
    }
}
