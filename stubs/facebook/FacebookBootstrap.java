/*
 * Stand-in for the Facebook module's bootstrap (a sign-in service, not rebuilt here). The app only
 * registers this class with the V8 runtime; nothing starts it.
 */
package facebook;

import org.appcelerator.kroll.KrollExternalModule;

public class FacebookBootstrap implements KrollExternalModule {
	@Override
	public void bootstrap() {
	}
}
