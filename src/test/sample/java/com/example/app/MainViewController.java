/*
 * Marks a view controller's outlets and actions with annotations on fields and methods, in plain,
 * named, selector-bearing, collection and multi-parameter forms; only done changes state, clearing
 * titleLabel through onDone.
 */
package com.example.app;

import java.util.List;

import org.robovm.apple.uikit.UIButton;
import org.robovm.apple.uikit.UILabel;
import org.robovm.apple.uikit.UIStoryboardSegue;
import org.robovm.apple.uikit.UIViewController;
import org.robovm.objc.annotation.IBAction;
import org.robovm.objc.annotation.IBOutlet;
import org.robovm.objc.annotation.IBOutletCollection;

public class MainViewController extends UIViewController {
    @IBOutlet
    UILabel titleLabel;

    /**
     * The name element differs from the field name, secondLabel.
     */
    @IBOutlet(name = "subtitle")
    UILabel secondLabel;

    @IBOutletCollection
    List<UIButton> buttons;

    /**
     * Assigns the field only when run, which happens through done; creating the lambda writes
     * nothing.
     */
    private final Runnable onDone = () -> titleLabel = null;

    @IBOutlet
    public UIButton getDoneButton() {
        return null;
    }

    @IBOutlet
    public void setStatusLabel(UILabel label) {
    }

    @IBOutletCollection
    public List<UILabel> getLabels() {
        return null;
    }

    @IBAction
    public void done() {
        onDone.run();
    }

    @IBAction
    public void tapped(UIButton sender, Object event) {
    }

    @IBAction
    public void prepare(UIStoryboardSegue segue) {
    }

    /**
     * The explicit selector ends in one colon, matching the single sender parameter.
     */
    @IBAction(selector = "press:")
    public void onPress(UIButton sender) {
    }

    @IBAction(selector = "broken")
    public void broken(UIButton sender) {
    }
}
