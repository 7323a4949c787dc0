/*
 * Holds the library version number, which JsonServiceClient sends as client_version.
 */
package com.dravodex.adianteapps.lib;

public class AdianteAppsLib {
	public static final int version = 3029;
}
