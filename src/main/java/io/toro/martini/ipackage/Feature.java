package io.toro.martini.ipackage;

/**
 * Marks something a package exposes. A package holds at most one feature per class.
 */
public interface Feature {
}
