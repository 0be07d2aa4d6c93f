/*
 * Hands the module's startup to native code when Titanium bootstraps this external module.
 */
package jp.quatenex.line.tools.led;

import org.appcelerator.kroll.KrollExternalModule;

public class LinetoolsledBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
		nativeBootstrap();
	}
	private native void nativeBootstrap();
}
