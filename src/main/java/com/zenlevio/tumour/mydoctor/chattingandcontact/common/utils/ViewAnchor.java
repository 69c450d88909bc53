/*
 * Runtime-retained annotations, readable by reflection. ViewAnchor marks a field with an int
 * defaulting to 0, R carries a Class for a field or type, and Skip is a bare field marker.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ViewAnchor
{
    @Target(value = {ElementType.FIELD,ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface R
    {
        Class value();
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Skip
    {

    }

    int value() default 0;
}
