// Stand-in for the Google Mobile Ads SDK's AdRequest: it holds nothing and reaches no ad service.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
