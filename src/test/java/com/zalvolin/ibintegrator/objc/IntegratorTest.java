/*
 * Runs the Integrator on copies of the sample classes and resources, with an output folder named
 * Sample, and checks the output tree and its project file. Each test then edits an input or output
 * file and polls until the watcher thread has mirrored the change. Waits go through await, which
 * gives about ten seconds before failing. After each test the watcher thread is interrupted and
 * joined.
 */
package com.zalvolin.ibintegrator.objc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.robovm.compiler.log.Logger;

/**
 * Runs the Integrator as main starts it, on copies of the sample classes and resources.
 */
class IntegratorTest {
    @TempDir
    File temp;

    File classes;
    File resources;
    File output;
    Integrator integrator;

    @BeforeEach
    void start() throws IOException {
        // The output folder's name gives the project folder: Sample.xcodeproj/project.pbxproj.
        classes = new File(temp, "classes");
        resources = new File(temp, "resources");
        output = new File(temp, "Sample");
        FileUtils.copyDirectory(new File("target/sample-classes"), classes);
        FileUtils.copyDirectory(new File("src/test/sample/resources"), resources);

        // The jar is not a folder, so start watches only classes, resources and the output folder.
        // The jar serves as a search path entry.
        integrator = new Integrator(new Logger(), output, Arrays.asList(new File("target/ios.jar"), classes, resources));
        integrator.start();
    }

    @AfterEach
    void stop() throws InterruptedException {
        // Joining waits for the watcher thread to end before JUnit removes the temp folder.
        integrator.watcher.interrupt();
        integrator.watcher.join();
    }

    private String project() throws IOException {
        return read(new File(output, "Sample.xcodeproj/project.pbxproj"));
    }

    private static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * Saves as editors do: the new content replaces the file at once.
     */
    private void save(File file, String content) throws IOException {
        // The draft lies in temp, above the watched folders, so writing it raises no event. The
        // atomic move then makes the target appear with its full content at once.
        final File draft = new File(temp, "draft");
        FileUtils.writeStringToFile(draft, content, StandardCharsets.UTF_8);
        Files.move(draft.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Waits for the watcher until the file has the content, or is gone when content is null.
     */
    private static void await(File file, String content) throws Exception {
        // 200 tries at 50 ms each makes about ten seconds.
        for (int i = 0; i < 200; i++) {
            // A null content means waiting for the file to be gone.
            if (content == null ? !file.exists() : file.isFile() && content.equals(read(file))) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached only on timeout. It fails with the actual content, or null when the file is
        // absent.
        assertEquals(content, file.exists() ? read(file) : null, file.getPath());
    }

    @Test
    void generatesViewClassesAndListsThemInTheProject() throws IOException {
        // Generated files go under a folder named after the package, com.example.app.
        assertTrue(new File(output, "com.example.app/MainViewController.h").isFile());
        assertTrue(new File(output, "com.example.app/BadgeView.m").isFile());
        assertFalse(new File(output, "com.example.app/Model.h").exists());

        final String project = project();
        // Only the .m file is compiled: fileChanged passes the implementation path to compile, and
        // never the header.
        assertTrue(project.contains("/* MainViewController.m in Sources */ = {isa = PBXBuildFile;"), project);
        assertTrue(project.contains("lastKnownFileType = sourcecode.c.h; name = MainViewController.h;"), project);
        // The group's name is left unquoted, because quote keeps values made of word characters,
        // dots, dollars, slashes and dashes bare.
        assertTrue(project.contains("name = com.example.app; path = com.example.app;"), project);
        assertFalse(project.contains("MainViewController.h in Sources"), project);
        // addGroup skips the project folder, so the project never lists itself.
        assertFalse(project.contains("Sample.xcodeproj"), project);
    }

    @Test
    void mirrorsResourcesIntoTheProject() throws Exception {
        assertEquals(read(new File(resources, "Main.storyboard")), read(new File(output, "Main.storyboard")));
        final String project = project();
        // The asset catalog is one file reference, so the Contents.json inside it is not listed.
        assertTrue(project.contains("lastKnownFileType = folder.assetcatalog; name = Images.xcassets;"), project);
        assertFalse(project.contains("Contents.json"), project);
        assertTrue(project.contains("lastKnownFileType = text.plist.strings; name = Localizable.strings;"), project);

        save(new File(resources, "Info.plist"), "<plist/>\n");
        await(new File(output, "Info.plist"), "<plist/>\n");

        // The folder and its file arrive together by a move, yet the output must still receive
        // Base.lproj/Launch.xib.
        FileUtils.writeStringToFile(new File(temp, "Base.lproj/Launch.xib"), "<document/>\n", StandardCharsets.UTF_8);
        FileUtils.moveDirectory(new File(temp, "Base.lproj"), new File(resources, "Base.lproj"));
        await(new File(output, "Base.lproj/Launch.xib"), "<document/>\n");
    }

    @Test
    void copiesWhatInterfaceBuilderSavesBack() throws Exception {
        // locate tries each root in turn: ios.jar/Main.storyboard and classes/Main.storyboard do
        // not exist, so the edit goes to resources. The copy then raises an event there, but
        // copyFile finds equal content and stops.
        save(new File(output, "Main.storyboard"), "<document edited=\"yes\"/>\n");

        await(new File(resources, "Main.storyboard"), "<document edited=\"yes\"/>\n");
    }

    @Test
    void deletesWhatCameFromDeletedInput() throws Exception {
        // A deleted class removes its header and implementation. A deleted plain file or folder
        // removes its resolved copy.
        assertTrue(new File(classes, "com/example/app/MainViewController.class").delete());
        assertTrue(new File(resources, "Info.plist").delete());
        FileUtils.deleteDirectory(new File(resources, "en.lproj"));

        await(new File(output, "com.example.app/MainViewController.h"), null);
        await(new File(output, "com.example.app/MainViewController.m"), null);
        await(new File(output, "Info.plist"), null);
        await(new File(output, "en.lproj"), null);
        // The project file is rewritten after the deletions, so it is polled on its own.
        for (int i = 0; i < 200 && project().contains("MainViewController"); i++) {
            Thread.sleep(50);
        }
        assertFalse(project().contains("MainViewController"), project());
        assertTrue(new File(output, "com.example.app/DetailViewController.m").isFile());
    }

    @Test
    void fileTypesFollowTheSwitch() {
        // icon.PNG gives file while icon.png gives image, so the extension match is case
        // sensitive. A.class also falls to the default.
        final String[][] cases = {
            { "Main.storyboard", "file.storyboard" }, { "View.xib", "file.xib" }, { "A.h", "sourcecode.c.h" },
            { "A.m", "sourcecode.c.objc" }, { "icon.PNG", "file" }, { "icon.png", "image" },
            { "Images.xcassets", "folder.assetcatalog" }, { "Localizable.strings", "text.plist.strings" },
            { "Info.plist", "text.plist.xml" }, { "A.class", "file" }, { "Font.ttf", "file" }, { "README", "file" },
        };
        for (String[] c : cases) {
            assertEquals(c[1], Integrator.getFileType(new File(c[0])), c[0]);
        }
    }
}
