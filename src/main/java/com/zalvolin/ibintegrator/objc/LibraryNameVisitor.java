/*
 * Copies an annotation element's string value into the owning NativeClassVisitor's libraryName; if
 * there are several elements, the last one wins.
 */
package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;

final class LibraryNameVisitor extends AnnotationVisitor {
    private NativeClassVisitor owner;
    
    LibraryNameVisitor(NativeClassVisitor owner, int api) {
        super(Opcodes.ASM4);
        this.owner = owner;
    }

    @Override
    public final void visit(String name, Object value) {
        owner.libraryName = (String) value;
    }
}
