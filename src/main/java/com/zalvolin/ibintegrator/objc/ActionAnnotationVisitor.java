/*
 * Turns one action or outlet annotation on a method into an entry in the scanner's result. visit
 * collects the "name" and "selector" elements as they are read. visitEnd runs once all elements
 * have been seen, and it builds an ActionInfo, OutletInfo or OutletCollectionInfo from those
 * elements and from the method's name, descriptor and generic signature, which the owning
 * MethodScanner holds. Any other annotation type adds nothing.
 */
package com.zalvolin.ibintegrator.objc;

import org.apache.commons.lang3.StringUtils;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class ActionAnnotationVisitor extends AnnotationVisitor {
    private MethodScanner owner;
    private String annotationType;
    
    private String name;
    private String selector;
    
    ActionAnnotationVisitor(MethodScanner owner, final int api, String annotationType) {
        super(Opcodes.ASM4);
        
        this.owner = owner;
        this.annotationType = annotationType;
    }

    @Override
    public final void visit(String name, Object value) {
        // Element names other than these two are passed on unchanged and otherwise ignored.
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
        final Type[] argTypes = Type.getArgumentTypes(owner.descriptor);
        final int argCount = argTypes.length;
        
        switch (annotationType) {
        case "Lorg/robovm/objc/annotation/IBAction;":
            final ActionInfo action = new ActionInfo();
            String actionSelector = selector;
            boolean segue = false;

            // Without an explicit selector, one is built from the method name: "done" with two
            // parameters becomes "done:withEvent:", with one "done:", and with none "done". A
            // single parameter of a segue type also marks the action as a segue.
            if (actionSelector == null) {
                if (argCount == 2) {
                    actionSelector = owner.name + ":withEvent:";
                } else {
                    segue = argCount == 1 && BindingScanner.segueTypes.contains(argTypes[0].getDescriptor()); 
                    actionSelector = owner.name + StringUtils.repeat(':', argCount);
                }
            } else {
                // An explicit selector needs one colon per parameter; "tap:" on a two-parameter
                // method logs an error and records nothing for this annotation.
                if (argCount != StringUtils.countMatches(actionSelector, ":")) {
                    owner.scanner.logger.error("Selector \"%s\" doesn't have the required amount of colon characters: %d", actionSelector, argCount);
                    super.visitEnd();
                    return;
                }
            }
            
            action.setAction(actionSelector);
            action.setJavaMethod(owner.name);
            action.setSegue(segue);
            
            owner.scanner.result.addAction(action);
            break;
        case "Lorg/robovm/objc/annotation/IBOutlet;":
            final OutletInfo outlet = new OutletInfo();
            
            outlet.setName(name, selector, owner.name);
            
            // A getter with no parameters takes its outlet type from the return type, and a setter
            // with one takes it from its parameter; with more parameters no type is set.
            if (argCount == 0) {
                outlet.setType(Type.getReturnType(owner.descriptor).getClassName());
            } else if (argCount == 1) {
                outlet.setType(argTypes[0].getClassName());
            }
            
            owner.scanner.result.addOutlet(outlet);
            break;
        case "Lorg/robovm/objc/annotation/IBOutletCollection;":
            final OutletCollectionInfo outletCollection = new OutletCollectionInfo();
            
            outletCollection.setName(name, selector, owner.name);
            // The element type comes from the method's generic signature; without one it stays
            // unset.
            owner.scanner.recordOutletType(outletCollection, owner.signature);
            
            owner.scanner.result.addOutletCollection(outletCollection);
            break;
        }
        
        super.visitEnd();
    }
}
