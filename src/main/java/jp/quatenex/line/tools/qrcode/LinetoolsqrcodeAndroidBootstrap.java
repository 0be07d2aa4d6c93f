/*
 * Hands the module's startup to native code when Titanium bootstraps this external module.
 */
package jp.quatenex.line.tools.qrcode;

import org.appcelerator.kroll.KrollExternalModule;

public class LinetoolsqrcodeAndroidBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
		nativeBootstrap();
	}
	private native void nativeBootstrap();
}
