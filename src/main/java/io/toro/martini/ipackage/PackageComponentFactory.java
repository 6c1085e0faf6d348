/*
 * PackageManager calls createComponent each time a phase runs for a package.
 */
package io.toro.martini.ipackage;

/**
 * Creates one component of a package phase for each package.
 */
public interface PackageComponentFactory<T extends PackageComponent> {

    T createComponent(MartiniPackage packageContext);

}
