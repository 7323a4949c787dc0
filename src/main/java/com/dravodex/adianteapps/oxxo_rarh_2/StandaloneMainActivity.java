/*
 * Starts the app through the shared standalone launch activity, supplying only this app's fixed
 * numeric app code.
 */
package com.dravodex.adianteapps.oxxo_rarh_2;

import com.dravodex.adianteapps.lib.core.activity.StandaloneLaunchAppActivity;

public class StandaloneMainActivity extends StandaloneLaunchAppActivity {

    @Override
    protected int getAppCode() {
        return 1070108;
    }
}
