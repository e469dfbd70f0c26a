/* Stand-in for the ads SDK (not served by any registry here): it has no ads. See README, stubs/. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
