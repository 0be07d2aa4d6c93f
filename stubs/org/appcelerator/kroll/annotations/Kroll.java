/*
 * Stand-in for Titanium's engine (not served here): the markers that its binding generator reads.
 */
package org.appcelerator.kroll.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Kroll {
	@Retention(RetentionPolicy.RUNTIME)
	public @interface module {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface proxy {
		Class<?> creatableInModule() default Object.class;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface method {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface getProperty {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface setProperty {
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface onAppCreate {
	}
}
