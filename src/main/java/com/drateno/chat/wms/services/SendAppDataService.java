/*
 * An IntentService that, on each start, posts the app version, Android release and device model as
 * a map to the /appdata endpoint from its worker thread. A failure raised as ApiError is only
 * logged. Nothing is retried and no result goes back to the starter.
 */
package com.drateno.chat.wms.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's version and the device's data after a login.
 */
public class SendAppDataService extends IntentService {

    public SendAppDataService() {
        // The name labels the worker thread.
        super("SendAppDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> appData = new HashMap<>();
        // The version is a literal here; it is not read from the package.
        appData.put("appVersion", "2.3");
        appData.put("osVersion", Build.VERSION.RELEASE);
        appData.put("deviceModel", Build.MODEL);
        try {
            // Blocks until the call returns, which the worker thread allows. Object.class means
            // the response body is not used.
            ApiClient.post(AppConstants.owbUrl + "/appdata", appData, Object.class);
        } catch (ApiError e) {
            Logger.error("SendAppDataService", "app data not sent", e);
        }
    }
}
