/*
 * Holds a package name and a HashMap of features keyed by feature class. setFeature keys each
 * feature by its runtime class, so getFeature must ask for that exact class; a superclass or an
 * interface finds nothing and throws FeatureNotSupported. equals is not overridden, so maps keyed
 * by packages, such as PackageManager's, tell two packages with the same name apart.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.FeatureNotSupported;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A package of user services, with the features it exposes, at most one per feature class.
 */
public class MartiniPackage {

    private final String name;
    private final Map<Class<? extends Feature>, Feature> features = new HashMap<>();

    public MartiniPackage(String name) {
        this.name = Objects.requireNonNull(name, "name is null");
    }

    public String getName() {
        return name;
    }

    /**
     * @throws FeatureNotSupported when the package holds no feature of that class
     */
    public <T extends Feature> T getFeature(Class<T> featureClass) {
        final Feature feature = features.get(featureClass);
        if (feature == null) {
            throw new FeatureNotSupported(name, featureClass);
        }
        return featureClass.cast(feature);
    }

    public void addFeature(Feature feature) {
        // Same as setFeature, with the replaced feature dropped.
        setFeature(feature);
    }

    /**
     * Puts the feature in place of the one of the same class. A null feature changes nothing.
     *
     * @return the feature it replaced, or null
     */
    @SuppressWarnings("unchecked")
    public <T extends Feature> T setFeature(T feature) {
        return feature == null ? null : (T) features.put(feature.getClass(), feature);
    }

    public void removeFeature(Class<? extends Feature> featureClass) {
        features.remove(featureClass);
    }
}
