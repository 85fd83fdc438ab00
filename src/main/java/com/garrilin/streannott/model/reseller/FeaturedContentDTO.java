/*
 * A content entry made of id, name, description, image, type and a showOnCarPlay flag, read
 * through getters only. SharedPreferencesHelper stores lists of these as JSON, and the Android
 * Auto tests build them from JSON.
 */
package com.garrilin.streannott.model.reseller;

public class FeaturedContentDTO {
    private String id;
    private String name;
    private String description;
    private String image;
    private String type;
    private boolean showOnCarPlay;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public boolean isShowOnCarPlay() {
        return showOnCarPlay;
    }
}
