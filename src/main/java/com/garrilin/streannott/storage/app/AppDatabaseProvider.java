/*
 * Hands out fresh data sources for the stored reseller settings and application layout, each a
 * JsonDataSource bound to a fixed row name and DTO class. The constructors are package-private, so
 * other packages go through the provide methods. The instances hold only a name and a class, so
 * separate ones read and write the same row.
 */
package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.JsonDataSource;

public class AppDatabaseProvider {

    public static BasicResellerDataSource provideBasicResellerDataSource() {
        return new BasicResellerDataSource();
    }

    public static ApplicationLayoutDataSource provideApplicationLayoutDataSource() {
        return new ApplicationLayoutDataSource();
    }

    public static class BasicResellerDataSource extends JsonDataSource<BasicResellerDTO> {
        BasicResellerDataSource() {
            super("basicReseller", BasicResellerDTO.class);
        }

        public BasicResellerDTO getBasicReseller() {
            return get();
        }
    }

    public static class ApplicationLayoutDataSource extends JsonDataSource<ApplicationLayoutDTO> {
        ApplicationLayoutDataSource() {
            super("applicationLayout", ApplicationLayoutDTO.class);
        }

        public ApplicationLayoutDTO getApplicationLayout() {
            return get();
        }
    }
}
