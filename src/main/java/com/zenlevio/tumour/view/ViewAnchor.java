/*
 * Declares runtime-readable field annotations: ViewAnchor with an int value defaulting to 0, the
 * marker Skip, and R, usable on fields and types, carrying a Class.
 */
package com.zenlevio.tumour.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewAnchor {
	public int value() default 0;
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface Skip {	
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD, ElementType.TYPE})
	@interface R {
		Class value();
	}
}
