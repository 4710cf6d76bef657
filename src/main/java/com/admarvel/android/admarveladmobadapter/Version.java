/*
 * Holds the version string for classes in this package.
 */
package com.admarvel.android.admarveladmobadapter;

class Version {
    static String ADAPTER_VERSION = "1.9.6";
}
