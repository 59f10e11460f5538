/*
 * Fetches the organisation whose id is the first argument with a GET that has no body, and hands
 * it or the stored ApiError to the listener on the main thread.
 */
package com.drateno.chat.api.tasks;

import android.os.AsyncTask;

import com.drateno.chat.api.ApiClient;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.Organization;
import com.drateno.chat.utils.AppConstants;

/**
 * Loads an organisation with its departments (each with its sub-departments) and offices.
 */
public class OrgDetailsTask extends AsyncTask<Integer, Void, Organization> {

    public interface OrgDetailsListener {
        void onOrganizationLoaded(Organization organization);

        void onOrganizationFailed(ApiError error);
    }

    private final OrgDetailsListener listener;
    private ApiError error;

    public OrgDetailsTask(OrgDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Organization doInBackground(Integer... organizationIds) {
        try {
            // The id goes in the query string; for example, 7 gives /organization?organizationId=7
            // after the owbUrl base.
            return ApiClient.call("GET", AppConstants.owbUrl + "/organization?organizationId=" + organizationIds[0],
                    null, Organization.class);
        } catch (ApiError e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Organization organization) {
        // Any null result counts as failure; if the answer parsed to null, error is still null
        // here.
        if (organization == null) {
            listener.onOrganizationFailed(error);
            return;
        }
        listener.onOrganizationLoaded(organization);
    }
}
