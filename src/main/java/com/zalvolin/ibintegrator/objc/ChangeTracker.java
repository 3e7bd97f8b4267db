package com.zalvolin.ibintegrator.objc;

import java.io.File;

/**
 * The change tracker lets you apply changes to the project.
 */
public final class ChangeTracker {
    private Integrator owner;
    /**
     * Records whether any operation was requested; it is set before delegating, so it stays true
     * even when the delegated call throws.
     */
    boolean invoked;
    
    public ChangeTracker(Integrator owner) {
        this.owner = owner;
        invoked = false;
    }

    /**
     * Automatically generate an Objective C class.
     */
    public final void generate(ObjcClassWriter objClass) {
        invoked = true;
        owner.generate(objClass);
    }
    
    /**
     * Copies the whole file into the output tree.
     * 
     * @param file
     * @param target the target file in the output tree
     */
    public final void copyFile(File file, File target) {
        invoked = true;
        owner.copyFile(file, target);
    }

    /**
     * Resolves the given file to its location in the target directory.
     * @param file
     */
    public final File resolve(File file) {
        invoked = true;
        return owner.resolve(file);
    }

    /**
     * The reverse operation to {@link #resolve(File)}. Looks up
     * a file in the target directory and returns the source
     * file.
     * @param file
     */
    public final File locate(File file) {
        invoked = true;
        return owner.locate(file);
    }
    
    /**
     * Deletes the described file in the output directory. 
     * 
     * @param file
     */
    public final void delete(File file) {
        invoked = true;
        // Passed on as a Path rather than a File.
        owner.delete(file.toPath());
    }
    
    /**
     * Compiles a file in the target directory.
     * @param file 
     */
    public final void compile(File file) {
        invoked = true;
        owner.compile(file);
    }
}
