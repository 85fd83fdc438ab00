/*
 * Wraps the rectangle ad unit id taken from the stored reseller, and the private constructor means
 * instances come only from getRectangleManager.
 */
package com.garrilin.streannott.googleadsmanager;

import android.text.TextUtils;

import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;

public class GoogleAdsManager {
    private final String mAdUnitId;

    private GoogleAdsManager(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Medium-rectangle ads with the stored reseller's unit id.
     */
    public static GoogleAdsManager getRectangleManager() {
        BasicResellerDTO reseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        // With no stored reseller the id is null and isSupported returns false; an empty id counts
        // the same way.
        return new GoogleAdsManager(reseller != null ? reseller.getGoogleAdsRectangleUnitId() : null);
    }

    public boolean isSupported() {
        return !TextUtils.isEmpty(mAdUnitId);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
