/*
 * Hands out data sources for the stored user under "user" and the user's services under
 * "userServices", kept as a raw Gson JsonArray. Each call creates a new instance, and all
 * instances share the row for their name.
 */
package com.garrilin.streannott.storage.user;

import com.garrilin.streannott.model.User;
import com.garrilin.streannott.storage.JsonDataSource;
import com.google.gson.JsonArray;

public class UserDatabaseProvider {

    public static UserDataSource provideUserDataSource() {
        return new UserDataSource();
    }

    public static JsonDataSource<JsonArray> provideUserServicesDataSource() {
        return new JsonDataSource<>("userServices", JsonArray.class);
    }

    public static class UserDataSource extends JsonDataSource<User> {
        UserDataSource() {
            super("user", User.class);
        }

        public User getUser() {
            return get();
        }
    }
}
