// Stand-in for Crashlytics (com.crashlytics.android), a Fabric kit: not served on Maven Central.
// Plain stand-in written from this project's calls; it reports no crash.
package com.crashlytics.android;

public class Crashlytics {
}
