/*
 * Stand-in for the iOS binding class of the same name, as input for the tests and the README
 * example only: the scanner reads its name, superclass and annotations, never its code.
 */
package org.robovm.apple.uikit;

public class UIView {
}
