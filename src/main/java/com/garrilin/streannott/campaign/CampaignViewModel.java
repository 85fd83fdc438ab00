/*
 * Loads a campaign by ad id and publishes it through LiveData that survives configuration changes,
 * so observers see the latest campaign. The request runs on an IO thread and sets the value on the
 * main thread, which setValue requires.
 */
package com.garrilin.streannott.campaign;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.model.Campaign;
import com.garrilin.streannott.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CampaignViewModel extends ViewModel {
    private final MutableLiveData<Campaign> mCampaign = new MutableLiveData<>();
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    public LiveData<Campaign> getCampaign() {
        return mCampaign;
    }

    /**
     * Each call starts a new request, and results are applied in the order they complete, so when
     * two requests overlap, the one that finishes last stays as the value. An error is only logged
     * and leaves the previous value in place.
     */
    public void requestCampaign(String adId, String adPartnerId, String channelId) {
        mDisposable.add(AppController.getInstance().getApiInterface().getCampaign(adId, adPartnerId, channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCampaign::setValue, error -> Logger.log("requestCampaign " + error.getMessage())));
    }

    @Override
    protected void onCleared() {
        // Cancels pending requests when the ViewModel is cleared, so no value is set after that.
        mDisposable.dispose();
    }
}
