/*
 * Root activity; it adds no members and inherits everything from TiRootActivity.
 */
package jp.quatenex.linetools;

import org.appcelerator.titanium.TiRootActivity;

public final class LinetoolsActivity
	extends TiRootActivity
{
}
