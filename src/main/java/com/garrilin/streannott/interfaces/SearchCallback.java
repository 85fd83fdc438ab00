/*
 * Callback for RetrofitTasks.search that receives either the results or the failure, both on the
 * main thread.
 */
package com.garrilin.streannott.interfaces;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

public interface SearchCallback {
    void onResponse(List<FeaturedContentDTO> response);

    void onError(Throwable t);
}
