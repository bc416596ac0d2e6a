// Stand-in for com.google.android.gms.ads (Google Mobile Ads), which no registry here serves: an
// ad service that never shows an ad; initialising it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, String applicationId) {}
}
