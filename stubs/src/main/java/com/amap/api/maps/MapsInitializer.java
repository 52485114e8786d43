// Stand-in for the AMap SDK's MapsInitializer: records the privacy-consent flags the app reports.
package com.amap.api.maps;

import android.content.Context;

/**
 * isPrivacyShown needs both updatePrivacyShow flags true; both context arguments go unused.
 */
public final class MapsInitializer {
    private static boolean privacyContains;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static boolean isPrivacyShown() {
        return privacyContains && privacyShown;
    }

    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }
}
