/*
 * Applies a CustomClass annotation by replacing the result's class name with the annotation's
 * string value, dots turned to underscores, so "my.View" becomes "my_View". Null or blank values
 * keep the generated name.
 */
package com.zalvolin.ibintegrator.objc;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Opcodes;

final class CustomClassVisitor extends AnnotationVisitor {
    private BindingScanner owner;
    private String annotationType;
    
    CustomClassVisitor(final BindingScanner scanner, final int api, final String annotationType) {
        super(Opcodes.ASM4);
        
        owner = scanner;
        this.annotationType = annotationType;
    }
    
    @Override
    public final void visit(String name, Object value) {     
        if (annotationType.equals("Lorg/robovm/objc/annotation/CustomClass;")) {
            if (value != null) {
                final String className = ((String) value).trim();
                
                if (!className.isEmpty()) {
                    owner.result.setClassName(className.replace('.', '_'));
                }
            }
        }

        super.visit(name, value);
    } 
}
