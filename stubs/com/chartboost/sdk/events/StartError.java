/*
 * Stand-in for the Chartboost SDK, which Maven Central does not serve: only what the ad SDK's
 * Chartboost adapter calls. Caching a rewarded ad answers loaded, or no ad found for a location
 * starting with "nofill"; a show calls back shown, rewarded and dismissed.
 */
package com.chartboost.sdk.events;

public class StartError {
}
