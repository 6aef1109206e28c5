/*
 * Volley success callback for the announcement read-marking request. It parses the JSON reply, and
 * on retCode "0000" it updates read flags in the activity's messages list and redraws its adapter.
 * Any other code shows retMsg as a toast.
 */
package com.prilalix.index.more;

import com.android.volley.Response;

import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.data.ContactBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the announcement-list reply. A position of zero or more marks only that entry with
 * setReadFlag("1"); a negative position marks every loaded message.
 */
class AnnouncementListResponseListener implements Response.Listener {
    final AnnouncementListActivity activity;
    final int position;

    AnnouncementListResponseListener(AnnouncementListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void handleResponse(String response) {
        // Dismissed first so the dialog closes whatever the outcome, including a null reply or a
        // parse failure.
        DialogUtils.dismissProgressDialog();
        AppUtils.logMessage("netPublicMessageList  response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("retCode") && "0000".equals(jsonObject.getString("retCode"))) {
                    if (this.position > -1) {
                        // This only checks that the list is not empty; with no messages loaded the
                        // get call is skipped.
                        if (0 < this.activity.messages.size()) {
                            this.activity.messages.get(this.position).setReadFlag("1");
                        }
                    } else {
                        int i = 0;
                        while (i < this.activity.messages.size()) {
                            this.activity.messages.get(i).setReadFlag("1");
                            i++;
                        }
                    }
                    // Runs after either branch so the list redraws with the new flags; the return
                    // skips the retMsg toast below.
                    this.activity.adapter.notifyDataSetChanged();
                    return;
                }
                // Reached for any other retCode or a missing retCode; if retMsg is also absent,
                // getString throws and the catch below handles it.
                this.activity.showToast(jsonObject.getString("retMsg"));
            } catch (JSONException e) {
                e.printStackTrace();
                DialogUtils.dismissProgressDialog();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        // Volley delivers the body as an Object; the cast relies on the request being built to
        // return a String.
        handleResponse(((String) response));
    }
}
