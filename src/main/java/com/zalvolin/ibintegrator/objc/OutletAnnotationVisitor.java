/*
 * Builds an outlet or outlet collection entry from an IBOutlet or IBOutletCollection annotation on
 * a field. It uses the "name" and "selector" elements gathered by visit, together with the owning
 * FieldScanner's field name, descriptor and generic signature, and adds the entry to the scanner's
 * result in visitEnd. Other annotation types add nothing.
 */
package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class OutletAnnotationVisitor extends AnnotationVisitor {
    private FieldScanner owner;
    private String annotationType;
    
    private String name;
    private String selector;
    
    OutletAnnotationVisitor(FieldScanner owner, final int api, String annotationType) {
        super(Opcodes.ASM4);
        
        this.owner = owner;
        this.annotationType = annotationType;
    }

    @Override
    public final void visit(String name, Object value) {
        switch (name) {
        case "selector":
            selector = (String) value;
            break;
           
        case "name":
            this.name = (String) value;
            break;
        }
        
        super.visit(name, value);
    }
    
    @Override
    public final void visitEnd() {        
        switch (annotationType) {
        case "Lorg/robovm/objc/annotation/IBOutlet;":
            final OutletInfo outlet = new OutletInfo();
            
            outlet.setName(name, selector, owner.name);
            // The field descriptor gives the type in dotted form, so
            // "Lorg/robovm/apple/uikit/UILabel;" becomes "org.robovm.apple.uikit.UILabel".
            outlet.setType(Type.getType(owner.descriptor).getClassName());
            
            owner.scanner.result.addOutlet(outlet);
            break;
        case "Lorg/robovm/objc/annotation/IBOutletCollection;":
            final OutletCollectionInfo outletCollection = new OutletCollectionInfo();
            
            outletCollection.setName(name, selector, owner.name);
            // A raw collection field has no generic signature, so its type stays unset.
            owner.scanner.recordOutletType(outletCollection, owner.signature);
            
            owner.scanner.result.addOutletCollection(outletCollection);
            break;
        }
        
        super.visitEnd();
    }
}
