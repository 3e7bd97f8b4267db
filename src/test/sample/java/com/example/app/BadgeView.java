/*
 * Declares a UIView subclass registered under the custom class name my.BadgeView, holding one
 * label outlet field.
 */
package com.example.app;

import org.robovm.apple.uikit.UILabel;
import org.robovm.apple.uikit.UIView;
import org.robovm.objc.annotation.CustomClass;
import org.robovm.objc.annotation.IBOutlet;

@CustomClass("my.BadgeView")
public class BadgeView extends UIView {
    @IBOutlet
    UILabel countLabel;
}
