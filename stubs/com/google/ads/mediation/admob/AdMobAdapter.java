// Stand-in for the AdMob mediation adapter (no ads are shown here): only used as the key for network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
