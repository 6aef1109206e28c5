package com.prilalix.xqd.common.b;

public interface Callback {
    public void onSuccess();
    public void onFailure();
}
