/*
 * Checked failure of a package component. Both constructors prefix the message with the
 * component's name, and only the first keeps a cause, whose text also goes into the message.
 */
package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageComponent;

public class PackageComponentException extends Exception {

    public PackageComponentException(Throwable cause, PackageComponent component) {
        super("Component [" + component.getName() + "] failed: " + cause, cause);
    }

    public PackageComponentException(String message, PackageComponent component) {
        super("Component [" + component.getName() + "]: " + message);
    }
}
