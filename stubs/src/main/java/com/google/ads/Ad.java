/*
 * Stand-in for the Google AdMob SDK (com.google.ads): an ad. No ad is ever served here.
 */
package com.google.ads;

public interface Ad {
}
