/*
 * Holds whether landscape orientation is allowed on phones and on tablets, as Boolean objects that
 * stay null when never set.
 */
package com.garrilin.streannott.model.reseller;

public class ApplicationLayoutDTO {
    private Boolean allowLandscapePhones;
    private Boolean allowLandscapeTablets;

    public Boolean getAllowLandscapePhones() {
        return allowLandscapePhones;
    }

    public Boolean getAllowLandscapeTablets() {
        return allowLandscapeTablets;
    }
}
