/*
 * Application stylesheet; it adds no members, so all behaviour comes from TiStylesheet.
 */
package jp.quatenex.linetools;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet
	extends TiStylesheet
{
}
