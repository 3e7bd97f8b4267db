/*
 * Stand-in for the iOS binding annotation of the same name, as input for the tests and the
 * README example only: the scanner reads it by name with the elements below.
 */
package org.robovm.objc.annotation;

public @interface CustomClass {
    String value();
}
