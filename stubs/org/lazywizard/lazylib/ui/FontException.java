// Stand-in for LazyLib's type, holding only what the mod calls.
package org.lazywizard.lazylib.ui;

/** Thrown when a font can't be loaded. */
public class FontException extends Exception {
}
