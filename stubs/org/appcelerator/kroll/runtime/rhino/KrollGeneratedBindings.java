/*
 * Stand-in for Titanium's engine (not served here): the engine notes the prototype classes in use
 * so that it can dispose of them when it shuts down. The stand-in never shuts down, so it notes
 * nothing.
 */
package org.appcelerator.kroll.runtime.rhino;

public class KrollGeneratedBindings {
	public static void registerUsedPrototypeClass(Class<?> prototypeClass) {
	}
}
