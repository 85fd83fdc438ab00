/*
 * Holds a user's id and username; only the id can be read back.
 */
package com.garrilin.streannott.model;

public class User {
    private String id;
    private String username;

    public String getId() {
        return id;
    }
}
