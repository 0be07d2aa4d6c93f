/*
 * Bootstraps the module by handing off to a native method when the runtime calls bootstrap.
 */
package jp.quatenex.line.tools.soundmeterandroid;

import org.appcelerator.kroll.KrollExternalModule;

public class SoundmeterandroidBootstrap implements KrollExternalModule {

	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
