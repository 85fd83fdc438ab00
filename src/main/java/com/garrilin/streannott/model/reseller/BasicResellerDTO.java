/*
 * Reseller settings: id, name, a restrictUserRegistrationFromAppSTB flag, a Google Ads rectangle
 * unit id and the nested application layout. Only the last three have getters, and
 * AppDatabaseProvider keeps the whole object as JSON.
 */
package com.garrilin.streannott.model.reseller;

public class BasicResellerDTO {
    private String id;
    private String name;
    private boolean restrictUserRegistrationFromAppSTB;
    private String googleAdsRectangleUnitId;
    private ApplicationLayoutDTO applicationLayout;

    public boolean isRestrictUserRegistrationFromAppSTB() {
        return restrictUserRegistrationFromAppSTB;
    }

    public String getGoogleAdsRectangleUnitId() {
        return googleAdsRectangleUnitId;
    }

    public ApplicationLayoutDTO getApplicationLayout() {
        return applicationLayout;
    }
}
