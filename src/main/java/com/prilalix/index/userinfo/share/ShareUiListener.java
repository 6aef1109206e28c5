package com.prilalix.index.userinfo.share;

import com.prilalix.common.tools.AppUtils;

/**
 * Each callback only logs its result. The listener keeps a reference to the WeChatShare that
 * created it.
 */
class ShareUiListener implements com.tencent.tauth.b_2 {
    final WeChatShare share;

    ShareUiListener(WeChatShare weChatShare) {
        share = weChatShare;
    }

    @Override
    public void a() {
        AppUtils.logMessage("onCancel: ");
    }

    @Override
    public void a(com.tencent.tauth.c_2 uiError) {
        AppUtils.logMessage("onError: " + uiError.b);
    }

    @Override
    public void a(Object response) {
        AppUtils.logMessage("onComplete: " + response.toString());
    }
}
