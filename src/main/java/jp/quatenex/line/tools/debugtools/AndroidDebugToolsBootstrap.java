/*
 * Bootstraps the debug tools module by handing off to a native bootstrap routine.
 */
package jp.quatenex.line.tools.debugtools;

import org.appcelerator.kroll.KrollExternalModule;

public class AndroidDebugToolsBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();

}
