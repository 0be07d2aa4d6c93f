/*
 * Declares the app's root activity as a final TiRootActivity subclass with no added behavior.
 */
package jp.quatenex.inhouse.linetools;

import org.appcelerator.titanium.TiRootActivity;

public final class LinetoolsActivity extends TiRootActivity
{

}
