package com.drateno.chat.entities;

import android.app.Application;

import com.drateno.chat.core.AppComponent;
import com.drateno.chat.storage.PreferenceStore;
import com.drateno.chat.utils.AppConstants;

public class WACApplication extends Application {

    private static WACApplication instance;

    private AppComponent appComponent;

    public static WACApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = new AppComponent(new PreferenceStore(this));
        AppConstants.dumpTrace = appComponent.getPreferenceStore().getBoolean("PREF_DUMP_TRACE", false);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
