/*
 * Registers the util module's two Java classes with Rhino, mapping each fully qualified class name
 * to its prototype class.
 */
package jp.quatenex.line.tools.util;

import org.appcelerator.kroll.runtime.rhino.KrollBindings;

public class android_util_moduleGeneratedBindings {
	public static void init() {
		KrollBindings.addExternalBinding("jp.quatenex.line.tools.util.AndroidUtilModuleModule", AndroidUtilModuleModulePrototype.class);
		KrollBindings.addExternalBinding("jp.quatenex.line.tools.util.UtilModuleProxy", UtilModuleProxyPrototype.class);
	}
}
