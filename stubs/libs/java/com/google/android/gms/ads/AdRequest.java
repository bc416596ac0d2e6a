// Stand-in for com.google.android.gms.ads (Google Mobile Ads), which no registry here serves: an
// ad request carries nothing here.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code reported when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
