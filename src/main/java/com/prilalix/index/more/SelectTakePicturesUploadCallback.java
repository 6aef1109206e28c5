/*
 * Passes upload events from the uploader to the screen's handler. Each callback packs its
 * arguments into a JSONObject under the keys "filesign", "index", "package_count" and "type". It
 * then posts that object with a message code: 2 for progress, 4 for failure and 3 for completion.
 * Posting lets these callbacks fire on any thread while the handler applies them on its looper.
 */
package com.prilalix.index.more;

import android.os.Message;

import com.prilalix.xqd.common.photoupload.upload.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

class SelectTakePicturesUploadCallback implements UploadListener {
    final SelectTakePictures activity;

    SelectTakePicturesUploadCallback(SelectTakePictures activity) {
        this.activity = activity;
    }

    @Override
    public void onUploadProgress(String fileSign, int index, int packageCount, int type) {
        // A fresh Message for each event; the handler reads both obj and what, so both are set
        // before sending.
        Message message = new Message();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filesign", fileSign);
            jsonObject.put("index", index);
            jsonObject.put("package_count", packageCount);
            jsonObject.put("type", type);
            message.obj = jsonObject;
            message.what = 2;
            this.activity.uiHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadFailed(String fileSign, int type) {
        // A failure carries only the file sign and type, which the handler's case 4 uses to mark
        // the error.
        Message message = new Message();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filesign", fileSign);
            jsonObject.put("type", type);
            message.obj = jsonObject;
            message.what = 4;
            this.activity.uiHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadComplete(String fileSign, int type) {
        // On completion the handler's case 3 treats "type" as the group to reload.
        Message message = new Message();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filesign", fileSign);
            jsonObject.put("type", type);
            message.obj = jsonObject;
            message.what = 3;
            this.activity.uiHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
