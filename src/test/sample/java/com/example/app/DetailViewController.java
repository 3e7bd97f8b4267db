/*
 * Inherits MainViewController's outlets and actions and adds one label outlet field.
 */
package com.example.app;

import org.robovm.apple.uikit.UILabel;
import org.robovm.objc.annotation.IBOutlet;

public class DetailViewController extends MainViewController {
    @IBOutlet
    UILabel detailLabel;
}
