/*
 * Bootstraps the compass sensor module by handing off to a native bootstrap routine.
 */
package jp.quatenex.line.tools.cpsensor;

import org.appcelerator.kroll.KrollExternalModule;

public class CpsensorBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();

}
