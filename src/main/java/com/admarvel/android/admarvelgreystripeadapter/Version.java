/*
 * Holds the version string that AdMarvelGreystripeAdapter reports through getAdapterVersion.
 */
package com.admarvel.android.admarvelgreystripeadapter;

class Version {
	static String ADAPTER_VERSION = "1.9.7";
}
