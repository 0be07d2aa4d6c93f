/*
 * Bootstraps this module through the Kroll external-module hook by handing all the work to a
 * native method.
 */
package jp.quatenex.line.tools.camera;

import org.appcelerator.kroll.KrollExternalModule;

public class LinetoolscameraAndroidBootstrap implements KrollExternalModule
{
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
