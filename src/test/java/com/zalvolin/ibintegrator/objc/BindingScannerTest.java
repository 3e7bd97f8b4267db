/*
 * Checks the headers that BindingScanner writes for the compiled sample classes. Each test builds
 * a scanner with a search path, scans one class file, writes the result into a temp folder and
 * matches the header text. With an empty path the sample view and controller classes still scan.
 * MapViewController and DetailViewController scan only when a further folder or jar comes ahead of
 * the sample classes, and give null without it.
 */
package com.zalvolin.ibintegrator.objc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.robovm.compiler.log.Logger;

/**
 * Scans the sample classes and reads the headers written from them.
 */
class BindingScannerTest {
    /**
     * JUnit gives each test a fresh folder, so headers from one test never meet another's.
     */
    @TempDir
    File temp;

    /**
     * Each string becomes a File, in the order given. Calling it with no arguments sets an empty
     * search path.
     */
    private static BindingScanner scanner(String... searchPath) {
        final BindingScanner scanner = new BindingScanner(new Logger());
        final List<File> path = new ArrayList<>();
        for (String entry : searchPath) {
            path.add(new File(entry));
        }
        scanner.setSearchPath(path);
        return scanner;
    }

    private String header(BindingScanner scanner, String className) throws IOException {
        // The writer is used without a null check, so this helper suits only classes the scanner
        // accepts. A class it rejects fails the test with a NullPointerException.
        final ObjcClassWriter writer = scanner.scanFile(new File("target/sample-classes/com/example/app/" + className + ".class"));
        writer.writeFiles(temp);
        // The header path is relative to the folder passed to writeFiles, so it is read back from
        // temp.
        return FileUtils.readFileToString(new File(temp, writer.getHeaderPath()), StandardCharsets.UTF_8);
    }

    @Test
    void actionsGetSelectorsAndSegues() throws IOException {
        // MainViewController holds a lambda, whose code the scanner must not trip over.
        final String header = header(scanner(), "MainViewController");

        // The expected name joins a j_ prefix with the package and class, using underscores:
        // com.example.app.MainViewController becomes j_com_example_app_MainViewController.
        assertTrue(header.contains("@interface j_com_example_app_MainViewController : UIViewController\n"), header);
        // A selector with no colon declares no parameter. Each colon adds one, as in tapped: with
        // its sender and event.
        assertTrue(header.contains("Selector: done\n */\n-(IBAction) done;"), header);
        assertTrue(header.contains("-(IBAction) tapped:(id) sender withEvent:(UIEvent*) event;"), header);
        assertTrue(header.contains("-(IBAction) prepare:(UIStoryboardSegue*) segue;"), header);
        // The doc block gives the Java method onPress and its selector press:, which takes the
        // sender.
        assertTrue(header.contains(" * IBAction onPress\n * Selector: press:\n */\n-(IBAction) press:(id) sender;"), header);
        // "broken" names no colon for its one parameter, so it is left out.
        assertFalse(header.contains("broken"), header);
    }

    @Test
    void outletsTakeNamesAndTypesFromFieldsAndAccessors() throws IOException {
        final String header = header(scanner(), "MainViewController");

        assertTrue(header.contains("IBOutlet UILabel *titleLabel;"), header);
        assertTrue(header.contains("IBOutlet UILabel *subtitle;"), header);
        assertTrue(header.contains("IBOutlet UIButton *doneButton;"), header);
        assertTrue(header.contains("IBOutlet UILabel *statusLabel;"), header);
        // Collections are declared as NSArray, with the element type inside IBOutletCollection.
        assertTrue(header.contains("IBOutletCollection(UIButton) NSArray *buttons;"), header);
        assertTrue(header.contains("IBOutletCollection(UILabel) NSArray *labels;"), header);
    }

    @Test
    void customClassNamesTheViewAndOtherClassesAreSkipped() throws IOException {
        final String header = header(scanner(), "BadgeView");

        // my_BadgeView stands where the j_com_example_app_ form would be, so the custom class name
        // wins.
        assertTrue(header.contains("@interface my_BadgeView : UIView\n"), header);
        assertTrue(header.contains("IBOutlet UILabel *countLabel;"), header);
        // Model.class gives null, so no writer and no files come from it.
        assertNull(scanner().scanFile(new File("target/sample-classes/com/example/app/Model.class")));
    }

    @Test
    void superclassChainsThroughAFolder() throws IOException {
        final BindingScanner scanner = scanner("target/ios-classes", "target/sample-classes");

        final String map = header(scanner, "MapViewController");
        // GLKit is imported before UIKit, and the base class GLKViewController is found through
        // the extra folder.
        assertTrue(map.contains("#import <GLKit/GLKit.h>\n#import <UIKit/UIKit.h>\n"), map);
        assertTrue(map.contains(": GLKViewController\n"), map);

        final String detail = header(scanner, "DetailViewController");
        assertTrue(detail.contains("@interface j_com_example_app_DetailViewController : UIViewController\n"), detail);
        assertTrue(detail.contains("IBOutlet UILabel *detailLabel;"), detail);
        // Without the search path the same class gives null, so its UIViewController base is
        // reached only through the entries.
        assertNull(scanner().scanFile(new File("target/sample-classes/com/example/app/DetailViewController.class")));
    }

    @Test
    void superclassChainsThroughAJar() throws IOException {
        final BindingScanner scanner = scanner("target/ios.jar", "target/sample-classes");

        // The second scan answers from the names cached by the first.
        for (int i = 0; i < 2; i++) {
            final String header = header(scanner, "MapViewController");
            assertTrue(header.contains("#import <GLKit/GLKit.h>\n"), header);
            assertTrue(header.contains("@interface j_com_example_app_MapViewController : GLKViewController\n"), header);
        }
        // With the sample classes alone, MapViewController also gives null.
        assertEquals(null, scanner("target/sample-classes").scanFile(new File("target/sample-classes/com/example/app/MapViewController.class")));
    }
}
