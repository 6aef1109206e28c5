/*
 * Callback for share UI results that only logs them: a cancel, an error with its message, or a
 * completion with the response's string form.
 */
package com.prilalix.index.userinfo.share;

import com.prilalix.common.tools.AppUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareUiListener implements IUiListener {
    /**
     * The WeChatShare that created this listener.
     */
    final WeChatShare share;

    ShareUiListener(WeChatShare weChatShare) {
        share = weChatShare;
    }

    @Override
    public void onCancel() {
        AppUtils.logMessage("onCancel: ");
    }

    @Override
    public void onError(UiError uiError) {
        AppUtils.logMessage("onError: " + uiError.errorMessage);
    }

    @Override
    public void onComplete(Object response) {
        AppUtils.logMessage("onComplete: " + response.toString());
    }
}
