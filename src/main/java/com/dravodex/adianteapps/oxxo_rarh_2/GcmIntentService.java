/*
 * Supplies the small icon, large icon and title to the base push-message service for its
 * notifications. Both icons come from the launcher drawable and the title from the app name
 * string.
 */
package com.dravodex.adianteapps.oxxo_rarh_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.network.GcmIntentBaseService;

public class GcmIntentService extends GcmIntentBaseService {

    @Override
    public int getNotificationsSmallIconResource() {
        return R.drawable.ic_launcher;
    }

    @Override
    public Bitmap getNotificationsLargeIconBitmap() {
        // Decodes a new bitmap on every call, and BitmapFactory returns null if the resource
        // cannot be decoded.
        return BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
    }

    @Override
    public String getNotificationsTitle() {
        return Configuration.getString(R.string.app_name);
    }
}
