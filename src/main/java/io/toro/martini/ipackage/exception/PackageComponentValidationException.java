/*
 * The failure validateInternal throws; PackageManager catches it as its parent type and rolls the
 * phase back.
 */
package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageComponent;

public class PackageComponentValidationException extends PackageComponentException {

    public PackageComponentValidationException(String message, PackageComponent component) {
        super(message, component);
    }
}
