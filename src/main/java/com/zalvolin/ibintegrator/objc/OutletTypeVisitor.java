/*
 * Reads a generic signature to find an outlet collection's element type and stores it on the
 * collection.
 */
package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureVisitor;

final class OutletTypeVisitor extends SignatureVisitor {
    private BindingScanner scanner;
    private OutletCollectionInfo outlet;
    private String className;
    
    OutletTypeVisitor(BindingScanner scanner, int api, OutletCollectionInfo outlet) {
        super(Opcodes.ASM4);
        
        this.outlet = outlet;
    }
        
    @Override
    public final void visitClassType(final String name) {
        className = name;

        super.visitClassType(name);
    }
    
    /**
     * ASM calls visitEnd at the close of each class type, and className keeps the last name seen,
     * so for List<UIView> the collection gets UIView's internal name.
     */
    @Override
    public final void visitEnd() {
        outlet.setType(className);
    }
    
}
