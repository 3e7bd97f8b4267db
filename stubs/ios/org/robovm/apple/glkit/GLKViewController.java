/*
 * Stand-in for the iOS binding class of the same name, as input for the tests and the README
 * example only: the scanner reads its name, superclass and annotations, never its code.
 */
package org.robovm.apple.glkit;

import org.robovm.apple.uikit.UIViewController;
import org.robovm.objc.annotation.NativeClass;
import org.robovm.rt.bro.annotation.Library;

@Library("GLKit")
@NativeClass
public class GLKViewController extends UIViewController {
}
