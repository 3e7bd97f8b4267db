/*
 * Scans a class's annotations, setting nativeClass when NativeClass is present and reading the
 * Library value through a LibraryNameVisitor. BindingScanner reads both fields after accept
 * returns.
 */
package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class NativeClassVisitor extends ClassVisitor {
    private BindingScanner scanner;
    
    boolean nativeClass;
    String libraryName;
    
    NativeClassVisitor(BindingScanner scanner) {
        super(Opcodes.ASM4);
    }
    
    @Override
    public final AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        if ("Lorg/robovm/objc/annotation/NativeClass;".equals(desc)) {
            nativeClass = true;
        } else if ("Lorg/robovm/rt/bro/annotation/Library;".equals(desc)) {
            return new LibraryNameVisitor(this, Opcodes.ASM4);
        }

        // Other annotations get the default result and are skipped.
        return super.visitAnnotation(desc, visible);
    }
}
