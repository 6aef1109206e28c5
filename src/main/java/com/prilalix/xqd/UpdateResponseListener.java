/*
 * Handles the update check reply by parsing the body as a JSON object. Seven fields are read
 * through AppUtils.optJsonString, five of them are logged, and the values are written into
 * SecurePrefs under fixed keys. The activity serves only as the context for those writes.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.SecurePrefs;

import org.json.JSONObject;

class UpdateResponseListener implements Response.Listener<String> {
    final MainActivity activity;

    UpdateResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {
        AppUtils.logMessage("doNetCheckFramework response：" + response);

        // A null body skips everything. A body that is not valid JSON throws in the JSONObject
        // constructor before any write, so nothing is stored.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                String has_update_shell = AppUtils.optJsonString(obj, "has_update");
                String download_url_shell = AppUtils.optJsonString(obj, "download_url");
                String md5_shell = AppUtils.optJsonString(obj, "md5");
                String new_shell_version_shell = AppUtils.optJsonString(obj, "new_shell_version");
                String update_type = AppUtils.optJsonString(obj, "update_type");
                String update_tip_shell = AppUtils.optJsonString(obj, "update_tip");
                String update_Size = AppUtils.optJsonString(obj, "版本大小");

                AppUtils.logMessage("has_update: " + has_update_shell);
                AppUtils.logMessage("download_url: " + download_url_shell);
                AppUtils.logMessage("md5_shell: " + md5_shell);
                AppUtils.logMessage("update_type: " + update_type);
                AppUtils.logMessage("update_tip_shell: " + update_tip_shell);

                // Several keys differ from the JSON field names; for example, download_url is
                // stored as download_url_shell.
                SecurePrefs.putString(activity,"update_type", update_type);
                SecurePrefs.putString(activity,"update_size", update_Size);

                SecurePrefs.putString(activity,"download_url_shell", download_url_shell);
                SecurePrefs.putString(activity,"md5_shell", md5_shell);
                SecurePrefs.putString(activity,"new_shell_version_shell", new_shell_version_shell);
                SecurePrefs.putString(activity,"update_tip_shell", update_tip_shell);
                SecurePrefs.putString(activity,"update_size", update_Size);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
