/*
 * Stand-in for Titanium's engine (not served here): a module bootstrap that the runtime records.
 */
package org.appcelerator.kroll;

public interface KrollExternalModule {
	void bootstrap();
}
