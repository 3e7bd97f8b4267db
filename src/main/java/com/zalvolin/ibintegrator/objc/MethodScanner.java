package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Visits one method of the scanned class and hands each of its annotations to an
 * ActionAnnotationVisitor, which reads the method's name, descriptor and signature from here.
 */
final class MethodScanner extends MethodVisitor {
    final BindingScanner scanner;
    final String descriptor;
    final String name;
    final String signature;

    MethodScanner(BindingScanner scanner, final int api, String descriptor, String name, String signature) {
        super(Opcodes.ASM4);

        this.scanner = scanner;
        this.descriptor = descriptor;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public final AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        return new ActionAnnotationVisitor(this, Opcodes.ASM4, desc);
    }
}
