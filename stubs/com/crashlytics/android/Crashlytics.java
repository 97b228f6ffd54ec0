// Stand-in for Crashlytics, a crash-report service that no registry here serves: it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
