/*
 * Unchecked; the message names the package and the feature class's full name.
 */
package io.toro.martini.ipackage.exception;

public class FeatureNotSupported extends RuntimeException {

    public FeatureNotSupported(String packageName, Class<?> featureClass) {
        super("Package '" + packageName + "' does not support the feature '" + featureClass.getName() + "'");
    }
}
