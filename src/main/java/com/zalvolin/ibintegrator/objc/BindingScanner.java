/*
 * Reads a compiled class with ASM and, when it descends from UIKit's view controller or view
 * class, collects its Interface Builder bindings into an ObjcClassWriter. scanFile first resolves
 * the superclass chain through the search path, which also records frameworks and the nearest
 * binding superclass name. It then visits the class so that the field, method and annotation
 * visitors add outlets, actions and a custom class name to the shared result field. setSearchPath
 * indexes archive contents and clears the superclass and library caches, which are keyed by class
 * name and reused across scans.
 */
package com.zalvolin.ibintegrator.objc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureReader;
import org.robovm.compiler.log.Logger;

/**
 * The class is its own ClassVisitor for the main scan; helper visitors reach the result through
 * their owner reference.
 */
public final class BindingScanner extends ClassVisitor {   
    private static final String customClassAnnotation = "Lorg/robovm/objc/annotation/CustomClass;";
    private static final String libraryAnnotation = "Lorg/robovm/rt/bro/annotation/Library;";
    private static final String nativeClassAnnotation = "Lorg/robovm/objc/annotation/NativeClass;";
    
    private static final String applePackagePrefix = "org/robovm/apple/";

    // Parameter types that mark an action method as a segue handler.
    static final Set<String> segueTypes = new HashSet<>();
    
    private static final String uiViewControllerName = "org/robovm/apple/uikit/UIViewController";
    private static final String uiViewName = "org/robovm/apple/uikit/UIView";
    
    private static final String[] archiveExtensions = new String[] { "jar", "zip" };
    private static final String[] classExtensions = new String[] { "class" };

    final Logger logger;
    
    /**
     * Replaced at the start of each scanFile; helper visitors write into whichever writer is
     * current, so scans on one instance must not overlap.
     */
    ObjcClassWriter result;
    
    private List<File> searchPath = Collections.emptyList();
    /**
     * Maps each archive on the search path to its class entries, keyed by internal class name.
     */
    private Map<File, Map<String, URL>> archiveClassUrls = new HashMap<>();    
    /**
     * Superclass names read from archive classes, keyed by internal name, so repeated chains are
     * not read again.
     */
    private Map<String, String> superNames = new HashMap<>();
    /**
     * Library names of apple-package archive classes that resolved as bindings; may hold null when
     * a class lacks NativeClass.
     */
    private Map<String, String> superLibraryNames = new HashMap<>();
    
    static {
        segueTypes.add("Lorg/robovm/apple/uikit/UIStoryboardSegue;");
        segueTypes.add("Lorg/robovm/apple/uikit/UIStoryboardPopoverSegue;");
    }
    
    public BindingScanner(final Logger logger) {
        super(Opcodes.ASM4);
        this.logger = Objects.requireNonNull(logger, "logger");
    }
    
    /**
     * IO failures opening or parsing the file are rethrown unchecked. The writer is created before
     * the superclass check because resolving the chain already adds frameworks and a superclass
     * name to it.
     */
    @SneakyThrows
    public final ObjcClassWriter scanFile(File file) {
        try (InputStream input = Files.newInputStream(file.toPath(), StandardOpenOption.READ)) {
            result = new ObjcClassWriter(file);
            
            ClassReader reader = new ClassReader(input);
                        
            if (isAppleSubclass(reader)) {
                // The full visit runs only for matching classes. Other classes return null. Only
                // annotations are read, so method code, which may need a newer ASM API, is skipped.
                reader.accept(this, ClassReader.SKIP_CODE);
            } else {
                return null;
            }
        }
        return result;
    }

    private static boolean isArchive(File file) {
        return file.isFile() && FilenameUtils.isExtension(file.getName(), archiveExtensions);
    }

    /**
     * An entry "org/robovm/apple/uikit/UIView.class" is stored under
     * "org/robovm/apple/uikit/UIView" with a jar: URL pointing inside the archive. An unreadable
     * archive is logged and keeps whatever entries were added before the failure.
     */
    private void indexJars(final List<File> classPath) {
        archiveClassUrls.clear();
        
        for (final File cpe : classPath) {
            if (isArchive(cpe)) {
                final Map<String, URL> classUrls = new HashMap<>();
                archiveClassUrls.put(cpe, classUrls);
                try (ZipFile zipFile = new ZipFile(cpe)) {
                    for (final ZipEntry zipEntry : Collections.list(zipFile.entries())) {
                        if (!zipEntry.isDirectory() && FilenameUtils.isExtension(zipEntry.getName(), classExtensions)) {
                            final String className = FilenameUtils.removeExtension(zipEntry.getName());
                            classUrls.put(className, new URL("jar", null, -1, cpe.toURI().toString() + "!/" + zipEntry.getName()));
                        }
                    }
                } catch (IOException e) {
                    logger.warn("Failed to read JAR/ZIP file %s: %s", cpe.getAbsolutePath(), e.getMessage());
                }
            }
        }
        
        // Both caches depend on the search path, so they are emptied whenever it changes.
        superNames.clear();
        superLibraryNames.clear();
    }
    
    public final void setSearchPath(final List<File> path) {
        searchPath = path;
        
        indexJars(searchPath);
    }

    private boolean isAppleSubclass(final ClassReader type) {
        return resolveSuperclass(type.getSuperName());
    }
    
    /**
     * Walks up the superclass chain recursively, loading each class from the first search-path
     * entry that contains it; that entry decides the answer. On the way back, each class under
     * org/robovm/apple/ adds its library framework and overwrites the superclass name, so the
     * nearest apple class wins. For MyController extends uikit/UITableViewController extends
     * UIViewController, the name ends as "UITableViewController".
     */
    private boolean resolveSuperclass(final String name) {
        // Reached above java/lang/Object, whose superclass name is null.
        if (name == null) {
            return false;
        }
        
        if (name.equals(uiViewControllerName)) {
            result.addFramework("UIKit");
            result.setSuperClassName("UIViewController");
            return true;
        }
        
        if (name.equals(uiViewName)) {
            result.addFramework("UIKit");
            result.setSuperClassName("UIView");
            return true;
        }
            
        for (final File classPathEntry : searchPath) {
            URL classUrl = null;
            
            if (isArchive(classPathEntry)) {
                final String superClassName = superNames.get(name);
                // A cached superclass answers without reading class bytes, reusing the cached
                // library name.
                if (superClassName != null) {
                    if (resolveSuperclass(superClassName))  {
                        if (name.startsWith(applePackagePrefix)) {
                            String libraryName = superLibraryNames.get(name);

                            result.addFramework(libraryName);
                            result.setSuperClassName(FilenameUtils.getBaseName(name));
                        }
                    
                        return true;                        
                    } else {
                        return false;
                    }
                }
                
                classUrl = archiveClassUrls.get(classPathEntry).get(name);
            } else {
                // Directory entries hold classes in package folders, so "a/b/C" maps to
                // a/b/C.class under the entry.
                final File classFile = new File(classPathEntry, name + ".class");
                
                if (classFile.exists()) {
                    try {
                        classUrl = classFile.toURI().toURL();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            if (classUrl != null) {
                try {
                    final ClassReader typeProvider = new ClassReader(IOUtils.toByteArray(classUrl));
                    
                    // Only classes read from archives are cached.
                    if (isArchive(classPathEntry))
                        superNames.put(typeProvider.getClassName(), typeProvider.getSuperName());
                    
                    if (isAppleSubclass(typeProvider)) {
                        if (name.startsWith(applePackagePrefix)) {
                            final String libraryName = findLibraryName(typeProvider);

                            if(isArchive(classPathEntry))
                                superLibraryNames.put(name, libraryName);
                            
                            result.addFramework(libraryName);
                            result.setSuperClassName(FilenameUtils.getBaseName(name));
                        }
                        
                        return true;
                    } 
                    
                    // A class that is found but does not descend from a binding base ends the
                    // search as false.
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return false;
    }
    
    /**
     * Reads all of the class's annotations; the library name counts only when the class also
     * carries NativeClass, and otherwise null is returned.
     */
    private String findLibraryName(final ClassReader type) {
        final NativeClassVisitor visitor = new NativeClassVisitor(this);
        
        type.accept(visitor, 0);
        
        if (visitor.nativeClass)
            return visitor.libraryName;
        else
            return null;
    }
    
    @Override
    public final void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // "com/foo/Bar" becomes class name "j_com_foo_Bar" and full name "com.foo.Bar"; a
        // CustomClass annotation visited afterwards can replace the first.
        result.setClassName("j_" + name.replace('/', '_'));
        result.setFullClassName(name.replace('/', '.'));
        
        super.visit(version, access, name, signature, superName, interfaces);
    }
    
    @Override
    public final AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        // Every class annotation gets a visitor, which ignores all but CustomClass.
        return new CustomClassVisitor(this, Opcodes.ASM4, desc);
    }
    
    @Override
    public final FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        return new FieldScanner(this, Opcodes.ASM4, desc, name, signature);
    }
    
    @Override
    public final MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        return new MethodScanner(this, Opcodes.ASM4, desc, name, signature);
    }
    
    void recordOutletType(OutletCollectionInfo outlet, String signature) {
        // A null signature, as for a raw type, leaves the collection's type unset.
        if (signature != null) {
            SignatureReader reader = new SignatureReader(signature);
            reader.accept(new OutletTypeVisitor(this, Opcodes.ASM4, outlet));
        }
    }
}
