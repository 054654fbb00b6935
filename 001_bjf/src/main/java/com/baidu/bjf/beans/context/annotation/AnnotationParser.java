package com.baidu.bjf.beans.context.annotation;

import java.lang.annotation.Annotation;

/**
 * basic Parser for semantic of annotation(may only parse single/common annotation)
 * 
 *
 * @param <T> return type
 */
public abstract class AnnotationParser<T> {
    
    private Class<? extends Annotation> cls;

    /**
     * This must be set before parse, which reads it through getAnnotationClass; until then that
     * returns null.
     */
    public void setAnnotationClass(Class<? extends Annotation> cls){
        this.cls = cls;
    }
    
    protected Class<? extends Annotation> getAnnotationClass(){
        return this.cls;
    }
    
    public abstract T parse();

}
