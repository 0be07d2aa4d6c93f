/*
 * Maps the module's class name to its prototype class so the runtime can bind the module.
 */
package jp.quatenex.line.tools.debugtools;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class android_debug_toolsGeneratedBindings {

	public static void init() {		

		KrollBindings.addExternalBinding( "jp.quatenex.line.tools.debugtools.AndroidDebugToolsModule", AndroidDebugToolsModulePrototype.class );
	}

}
