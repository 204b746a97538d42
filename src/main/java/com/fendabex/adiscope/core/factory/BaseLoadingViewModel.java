/*
 * Gives ViewModel subclasses a loading flag that observers read through getLoading as a read-only
 * LiveData, while only subclasses can change it through showLoading and hideLoading.
 */
package com.fendabex.adiscope.core.factory;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public abstract class BaseLoadingViewModel extends ViewModel {
    /**
     * Holds no value until the first showLoading or hideLoading call. LiveData.setValue must run
     * on the main thread, so both setters share that precondition.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public final LiveData<Boolean> getLoading() {
        return loading;
    }

    protected final void hideLoading() {
        loading.setValue(false);
    }

    protected final void showLoading() {
        loading.setValue(true);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
