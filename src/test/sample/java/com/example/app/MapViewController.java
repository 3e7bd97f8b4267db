/*
 * Extends GLKViewController with no outlets, actions or other members of its own.
 */
package com.example.app;

import org.robovm.apple.glkit.GLKViewController;

public class MapViewController extends GLKViewController {
}
