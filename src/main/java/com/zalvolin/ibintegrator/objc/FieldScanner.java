package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Visits one field of the scanned class and hands each of its annotations to an
 * OutletAnnotationVisitor, which reads the field's name, descriptor and signature from here.
 */
final class FieldScanner extends FieldVisitor {
    final BindingScanner scanner;
    final String descriptor;
    final String name;
    final String signature;

    FieldScanner(BindingScanner scanner, final int api, String descriptor, String name, String signature) {
        super(Opcodes.ASM4);

        this.scanner = scanner;
        this.descriptor = descriptor;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public final AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        return new OutletAnnotationVisitor(this, Opcodes.ASM4, desc);
    }
}
