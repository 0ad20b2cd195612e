// Stand-in for the Google Mobile Ads SDK (shows no ads, calls no network): the status handed to the initialisation listener.
package com.google.android.gms.ads.initialization;

/**
 * Empty here, while the real interface declares getAdapterStatusMap.
 */
public interface InitializationStatus {
}
