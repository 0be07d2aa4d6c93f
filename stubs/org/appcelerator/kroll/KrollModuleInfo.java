/*
 * Stand-in for Titanium's engine (not served here): the metadata of one module. Only its name, id
 * and version are kept.
 */
package org.appcelerator.kroll;

public class KrollModuleInfo {
	private final String name;
	private final String id;
	private final String version;

	public KrollModuleInfo(String name, String id, String guid, String version, String description,
			String author, String license, String copyright) {
		this.name = name;
		this.id = id;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
