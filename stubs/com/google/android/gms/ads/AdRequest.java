// Stand-in for the AdMob SDK's AdRequest (not served from Maven Central): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
