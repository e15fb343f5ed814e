/*
 * Holds app-wide LiveData for the map tab's visibility, starting false; postValue lets any thread
 * update it, and observers get the latest value later on the main thread.
 */
package com.braredex.uhouzz.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * 应用级状态：地图 tab 是否显示（由 map 配置决定）
 */
public class AppViewModel extends AndroidViewModel {

	public final MutableLiveData<Boolean> tabVisible = new MutableLiveData<>(false);

	public AppViewModel(@NonNull Application application) {
		super(application);
	}

	public void updateTabVisibility(boolean visible) {
		tabVisible.postValue(visible);
	}
}
