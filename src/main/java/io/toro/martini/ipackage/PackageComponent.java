/*
 * Base for the components that a package phase runs. It fixes the package and the component name
 * at construction, rejecting nulls, and gives a logger named after the concrete subclass.
 * PackageManager calls validateInternal, which does nothing unless overridden, and then
 * startInternal. When the phase fails, it calls internalRollback on every component made so far,
 * the failing one included, so a rollback must cope with a component that never started.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.PackageComponentException;
import io.toro.martini.ipackage.exception.PackageComponentValidationException;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A part of a package that is validated and started when its phase runs, stopped when the
 * package leaves that phase, and rolled back when its phase fails.
 */
public abstract class PackageComponent {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final MartiniPackage martiniPackage;
    private final String name;

    protected PackageComponent(MartiniPackage martiniPackage, String name) {
        this.martiniPackage = Objects.requireNonNull(martiniPackage, "martiniPackage is null");
        this.name = Objects.requireNonNull(name, "name is null");
    }

    public MartiniPackage getMartiniPackage() {
        return martiniPackage;
    }

    public String getName() {
        return name;
    }

    protected void validateInternal() throws PackageComponentValidationException {
    }

    protected abstract void startInternal() throws PackageComponentException;

    protected abstract void stopInternal() throws PackageComponentException;

    protected abstract void internalRollback();
}
