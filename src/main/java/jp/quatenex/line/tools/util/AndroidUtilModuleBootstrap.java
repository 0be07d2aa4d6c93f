/*
 * Hooks the module into the Kroll runtime by forwarding bootstrap() to a native method.
 */
package jp.quatenex.line.tools.util;

import org.appcelerator.kroll.KrollExternalModule;

public class AndroidUtilModuleBootstrap implements KrollExternalModule
{

	@Override
	public void bootstrap()
	{
	    nativeBootstrap();
	}
	private native void nativeBootstrap();
}
