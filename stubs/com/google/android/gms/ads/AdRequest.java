/* Stand-in for the ads SDK (not served by any registry here): it has no ads. See README, stubs/. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
