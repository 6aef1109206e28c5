/*
 * Fills the activity's code input from handler messages: a message with what 0 carrying a String
 * in obj sets the field, and other message codes are ignored.
 */
package com.prilalix.index.withdraw;

import android.os.Handler;
import android.os.Message;

 class VerifyCodeHandler extends Handler {

    final VerifyCodeActivity activity;

    VerifyCodeHandler(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:

                String validateCode = (String) msg.obj;
                // A null obj leaves the current input text untouched.
                if (validateCode != null) {
                    activity.codeInput.setText(validateCode);
                }

                break;
        }
    }
}
