/*
 * Supplies the app's stylesheet as a final TiStylesheet subclass that adds nothing.
 */
package jp.quatenex.inhouse.linetools;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet
{
	
}
