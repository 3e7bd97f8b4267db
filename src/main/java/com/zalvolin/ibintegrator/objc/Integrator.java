package com.zalvolin.ibintegrator.objc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.robovm.compiler.log.Logger;

import com.zalvolin.ibintegrator.objc.project.Entry;
import com.zalvolin.ibintegrator.objc.project.GroupEntry;

/**
 * The program. It keeps an Xcode project folder (the output tree) in step with the input roots:
 * view controllers and views found in compiled classes become Objective C files, other files are
 * copied, and what Interface Builder saves in the output tree is copied back. After every change
 * the project file is written again from the output tree.
 */
public final class Integrator {
    private static final String projectTemplate = "// !$*UTF8*$!\n"
            + "{\n"
            + "\tarchiveVersion = 1;\n"
            + "\tclasses = {\n"
            + "\t};\n"
            + "\tobjectVersion = 46;\n"
            + "\tobjects = {\n"
            + "${objects}"
            + "\t\t1F0000000000000000000001 /* Project object */ = {isa = PBXProject; attributes = { };"
            + " buildConfigurationList = 1F0000000000000000000002; compatibilityVersion = \"Xcode 3.2\";"
            + " developmentRegion = English; hasScannedForEncodings = 0; knownRegions = (en, Base, );"
            + " mainGroup = ${mainGroup}; projectDirPath = \"\"; projectRoot = \"\"; targets = (1F0000000000000000000004, ); };\n"
            + "\t\t1F0000000000000000000002 /* Build configuration list for PBXProject */ = {isa = XCConfigurationList;"
            + " buildConfigurations = (1F0000000000000000000003, ); defaultConfigurationIsVisible = 0; defaultConfigurationName = Debug; };\n"
            + "\t\t1F0000000000000000000003 /* Debug */ = {isa = XCBuildConfiguration; buildSettings = { SDKROOT = iphoneos; }; name = Debug; };\n"
            + "\t\t1F0000000000000000000004 /* ${name} */ = {isa = PBXNativeTarget; buildConfigurationList = 1F0000000000000000000005;"
            + " buildPhases = (1F0000000000000000000007, ); buildRules = ( ); dependencies = ( );"
            + " name = ${name}; productName = ${name}; productType = \"com.apple.product-type.application\"; };\n"
            + "\t\t1F0000000000000000000005 /* Build configuration list for PBXNativeTarget */ = {isa = XCConfigurationList;"
            + " buildConfigurations = (1F0000000000000000000006, ); defaultConfigurationIsVisible = 0; defaultConfigurationName = Debug; };\n"
            + "\t\t1F0000000000000000000006 /* Debug */ = {isa = XCBuildConfiguration; buildSettings = { PRODUCT_NAME = \"$(TARGET_NAME)\"; }; name = Debug; };\n"
            + "\t\t1F0000000000000000000007 /* Sources */ = {isa = PBXSourcesBuildPhase; buildActionMask = 2147483647;"
            + " files = (${sources}); runOnlyForDeploymentPostprocessing = 0; };\n"
            + "\t};\n"
            + "\trootObject = 1F0000000000000000000001 /* Project object */;\n"
            + "}\n";

    private static final String groupTemplate = "\t\t${id} /* ${name} */ = {isa = PBXGroup; children = (${children});"
            + " ${attributes}sourceTree = \"<group>\"; };\n";

    private static final String fileReferenceTemplate = "\t\t${id} /* ${name} */ = {isa = PBXFileReference;"
            + " ${attributes}sourceTree = \"<group>\"; };\n";

    private static final String buildFileTemplate = "\t\t${id} /* ${name} in Sources */ = {isa = PBXBuildFile; fileRef = ${fileRef}; };\n";

    final Logger logger;

    /**
     * Both the output folder and the roots are canonical, so files from the watcher and from
     * resolve and locate compare equal.
     */
    final File outputDir;
    final List<File> roots = new ArrayList<>();

    final BindingScanner scanner;
    final DirectoryWatcher watcher;

    /**
     * Maps each scanned class file to the writer generated from it.
     */
    final Map<File, ObjcClassWriter> generated = new HashMap<>();
    /**
     * Output files listed in the target's Sources build phase.
     */
    final Set<File> compiled = new HashSet<>();

    /**
     * Arguments: the Xcode project folder, then one or more input roots (folders of compiled
     * classes, jars, resource folders). Runs until stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        if (args.length < 2) {
            System.err.println("Usage: java -jar ibintegrator.jar <xcode-project-folder> <input-root>...");
            System.exit(1);
        }

        final List<File> roots = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            roots.add(new File(args[i]));
        }

        final Integrator integrator = new Integrator(new Logger(), new File(args[0]), roots);

        integrator.start();
        integrator.watcher.join();
    }

    @SneakyThrows
    public Integrator(final Logger logger, File outputDir, List<File> roots) {
        this.logger = logger;
        this.outputDir = outputDir.getCanonicalFile();

        for (File root : roots) {
            this.roots.add(root.getCanonicalFile());
        }

        scanner = new BindingScanner(logger);
        watcher = new DirectoryWatcher("IB Integrator watcher", logger, new DirectoryListener() {
            @Override
            public final void onCreated(File file) {
                fileChanged(file);
            }

            @Override
            public final void onModified(File file) {
                fileChanged(file);
            }

            @Override
            public final void onDeleted(File file, boolean wasDir) {
                fileDeleted(file);
            }

            @Override
            public final void onEvent(PendingEvent event) {
                event.dispatch();
            }
        });
    }

    /**
     * Sets the roots as the search path and watches every folder root, then the output folder.
     * The watcher's first walk reports every existing file as created, so the input side is
     * mirrored before the output side is compared with it.
     */
    public final void start() {
        scanner.setSearchPath(roots);

        final List<File> dirs = new ArrayList<>();
        for (File root : roots) {
            if (root.isDirectory()) {
                dirs.add(root);
            }
        }
        outputDir.mkdirs();
        dirs.add(outputDir);

        watcher.watchAll(dirs);
        watcher.start();
    }

    /**
     * Every change runs through here. The project file is written again whenever the visitor
     * used the tracker, even when it failed half way.
     */
    final void apply(Visitor visitor) {
        final ChangeTracker tracker = new ChangeTracker(this);

        try {
            visitor.visit(tracker);
        } finally {
            if (tracker.invoked) {
                writeProject();
            }
        }
    }

    /**
     * A file created or modified under the output folder was saved there, by Interface Builder
     * for example, and goes back to its source. One under an input root is scanned if it is a
     * class, and copied into the output tree otherwise. Folders are left to their files.
     */
    final void fileChanged(final File file) {
        if (!file.isFile()) {
            return;
        }

        apply(new Visitor() {
            @Override
            public final void visit(ChangeTracker tracker) {
                if (file.toPath().startsWith(outputDir.toPath())) {
                    final File source = tracker.locate(file);

                    if (source != null) {
                        tracker.copyFile(file, source);
                    }
                } else if (FileType.fromFile(file) == FileType.JAVA_CLASS) {
                    final ObjcClassWriter objClass = scanner.scanFile(file);

                    if (objClass != null) {
                        tracker.generate(objClass);
                        tracker.compile(new File(outputDir, objClass.getImplPath()));
                    }
                } else {
                    tracker.copyFile(file, tracker.resolve(file));
                }
            }
        });
    }

    /**
     * A deleted class takes its generated files along, another deleted input file or folder its
     * copy. Deletions in the output tree stay there.
     */
    final void fileDeleted(final File file) {
        if (file.toPath().startsWith(outputDir.toPath())) {
            return;
        }

        apply(new Visitor() {
            @Override
            public final void visit(ChangeTracker tracker) {
                if (FileType.fromFile(file) == FileType.JAVA_CLASS) {
                    final ObjcClassWriter objClass = generated.remove(file);

                    if (objClass != null) {
                        tracker.delete(new File(outputDir, objClass.getHeaderPath()));
                        tracker.delete(new File(outputDir, objClass.getImplPath()));
                    }
                } else {
                    tracker.delete(tracker.resolve(file));
                }
            }
        });
    }

    final void generate(ObjcClassWriter objClass) {
        objClass.writeFiles(outputDir);
        generated.put(objClass.getFile(), objClass);
    }

    /**
     * Does nothing when the target already has the same content, so a file copied one way is
     * not copied back when its copy is reported.
     */
    @SneakyThrows
    final void copyFile(File file, File target) {
        if (!FileUtils.contentEquals(file, target)) {
            logger.debug("Copying %s to %s", file.getAbsolutePath(), target.getAbsolutePath());
            FileUtils.copyFile(file, target);
        }
    }

    /**
     * Returns the file at the same path under the output folder as the given file has under its
     * input root, or null for a file under no root.
     */
    final File resolve(File file) {
        for (File root : roots) {
            if (file.toPath().startsWith(root.toPath())) {
                return new File(outputDir, root.toPath().relativize(file.toPath()).toString());
            }
        }
        return null;
    }

    /**
     * Returns the file at the same path under the first root where one exists, or null.
     */
    final File locate(File file) {
        final Path path = outputDir.toPath().relativize(file.toPath());

        for (File root : roots) {
            final File source = root.toPath().resolve(path).toFile();

            if (source.exists()) {
                return source;
            }
        }
        return null;
    }

    final void delete(Path path) {
        compiled.remove(path.toFile());
        FileUtils.deleteQuietly(path.toFile());
    }

    final void compile(File file) {
        compiled.add(file);
    }

    // ...........................................................................
    // The Xcode project file...
    // ...........................................................................
    /**
     * Writes <output>/<output name>.xcodeproj/project.pbxproj from the output tree, and only when
     * its text changes: writing it raises an event that comes back here.
     */
    @SneakyThrows
    final void writeProject() {
        final File projectDir = new File(outputDir, outputDir.getName() + ".xcodeproj");
        final File projectFile = new File(projectDir, "project.pbxproj");
        final StringBuilder objects = new StringBuilder();
        final StringBuilder sources = new StringBuilder();
        final GroupEntry mainGroup = addGroup(outputDir, "", projectDir, objects, sources);

        final String text = projectTemplate
                .replace("${mainGroup}", mainGroup.getId())
                .replace("${name}", quote(outputDir.getName()))
                .replace("${sources}", sources)
                .replace("${objects}", objects);

        if (!projectFile.isFile() || !text.equals(FileUtils.readFileToString(projectFile, StandardCharsets.UTF_8))) {
            FileUtils.writeStringToFile(projectFile, text, StandardCharsets.UTF_8);
        }
    }

    /**
     * Appends a group for the folder, a group for each subfolder and a file reference for each
     * other file to objects, and a build file for each compiled one, whose id goes to sources. An
     * asset catalog is one file reference; the project folder is left out. The main group, with
     * an empty path, stands for the output folder itself and has neither name nor path.
     */
    private GroupEntry addGroup(File dir, String path, File projectDir, StringBuilder objects, StringBuilder sources) {
        final GroupEntry group = new GroupEntry(newId("group:" + path));
        if (!path.isEmpty()) {
            group.setAttribute("name", dir.getName());
            group.setAttribute("path", dir.getName());
        }

        // A folder removed since it was seen lists as null, and its group stays empty.
        final File[] files = ArrayUtils.nullToEmpty(dir.listFiles(), File[].class);
        Arrays.sort(files);

        for (File file : files) {
            final String filePath = path + "/" + file.getName();

            if (file.equals(projectDir)) {
                continue;
            }

            if (file.isDirectory() && FileType.fromFile(file) != FileType.ASSET_CATALOG) {
                group.getChildren().add(addGroup(file, filePath, projectDir, objects, sources));
            } else {
                final Entry reference = new Entry(newId("file:" + filePath));
                reference.setAttribute("lastKnownFileType", getFileType(file));
                reference.setAttribute("name", file.getName());
                reference.setAttribute("path", file.getName());
                objects.append(format(fileReferenceTemplate, reference, file.getName()));

                if (compiled.contains(file)) {
                    final String buildFileId = newId("build:" + filePath);
                    objects.append(buildFileTemplate
                            .replace("${id}", buildFileId)
                            .replace("${name}", file.getName())
                            .replace("${fileRef}", reference.getId()));
                    sources.append(buildFileId).append(", ");
                }

                group.getChildren().add(reference);
            }
        }

        Collections.sort(group.getChildren(), new EntryComparator(this));

        final StringBuilder children = new StringBuilder();
        for (Entry child : group.getChildren()) {
            children.append(child.getId()).append(", ");
        }
        objects.append(format(groupTemplate, group, dir.getName()).replace("${children}", children));
        return group;
    }

    private static String format(String template, Entry entry, String name) {
        final StringBuilder attributes = new StringBuilder();

        for (Map.Entry<String, String> attribute : entry.getAttributes().entrySet()) {
            attributes.append(attribute.getKey()).append(" = ").append(quote(attribute.getValue())).append("; ");
        }

        return template
                .replace("${id}", entry.getId())
                .replace("${name}", name)
                .replace("${attributes}", attributes);
    }

    /**
     * Values other than plain words and paths are quoted, as the project file format needs.
     */
    private static String quote(String value) {
        if (value.matches("[\\w$./-]+")) {
            return value;
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The same key gives the same 24 digit id, so an unchanged tree gives the same text.
     */
    private static String newId(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").substring(0, 24).toUpperCase();
    }

    static String getFileType(File file) {
        switch (FileTypeSwitchMap.caseNumbers[FileType.fromFile(file).ordinal()]) {
        case 1:
            return "file.storyboard";
        case 2:
            return "file.xib";
        case 3:
            return "sourcecode.c.h";
        case 4:
            return "sourcecode.c.objc";
        case 5:
            return "image";
        case 6:
            return "folder.assetcatalog";
        case 7:
            return "text.plist.strings";
        case 8:
            return "text.plist.xml";
        default:
            return "file";
        }
    }
}
