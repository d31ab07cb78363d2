// Stand-in for the Twitter SDK's Geocode search parameter; the app only ever passes null.
package com.twitter.sdk.android.core.services.params;

public class Geocode {
}
