/*
 * Volley success callback for the update check. It reads the update fields from the JSON reply
 * with AppUtils.optJsonString and logs most of them. It then saves six of them to SecurePrefs and
 * finally asks the activity to show its update dialog.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;

import org.json.JSONObject;

class SettingUpdateResponseListener implements Response.Listener {
    final SettingAccountAndSecurity activity;

    SettingUpdateResponseListener(SettingAccountAndSecurity activity) {
        this.activity = activity;
    }

    public void saveUpdateInfo(String response) {
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("response："+response);
        if (response != null) {
            try {
                JSONObject responseJs = new JSONObject(response);
                String shellHasUpdate = AppUtils.optJsonString(responseJs, "has_update");
                String shellUpdateURL = AppUtils.optJsonString(responseJs, "download_url");
                String shellUpdateMD5 = AppUtils.optJsonString(responseJs, "md5");
                String newShellVersion = AppUtils.optJsonString(responseJs, "new_shell_version");
                String updateType = AppUtils.optJsonString(responseJs, "update_type");
                String updateTip = AppUtils.optJsonString(responseJs, "update_tip");
                // The size is read under a non-ASCII key name, unlike the other fields, and is
                // saved as update_size.
                String updateSize = AppUtils.optJsonString(responseJs, "版本大小");

                AppUtils.logMessage("has_update: " + shellHasUpdate);
                AppUtils.logMessage("download_url: " + shellUpdateURL);
                AppUtils.logMessage("md5_shell: " + shellUpdateMD5);
                AppUtils.logMessage("update_type: " + updateType);
                AppUtils.logMessage("update_tip_shell: " + updateTip);

                // Several stored keys differ from the JSON names (md5 becomes md5_shell,
                // update_tip becomes update_tip_shell), so readers must use these stored names.
                SecurePrefs.putString(this.activity,"update_type",updateType);
                SecurePrefs.putString(this.activity,"download_url_shell",shellUpdateURL);
                SecurePrefs.putString(this.activity,"md5_shell",shellUpdateMD5);
                SecurePrefs.putString(this.activity,"new_shell_version_shell",newShellVersion);
                SecurePrefs.putString(this.activity,"update_tip_shell",updateTip);
                SecurePrefs.putString(this.activity,"update_size",updateSize);
                // Runs only after every save succeeds; an exception anywhere above skips the
                // remaining saves and the dialog.
                this.activity.showUpdateDialog(this.activity);

            } catch (Exception e) {
                // Catches Exception, not just JSONException, so any failure here is only printed
                // and no dialog appears.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        saveUpdateInfo((String)response);
    }
}
