/*
 * Declares a callback with one method for success and one for failure.
 */
package com.prilalix.xqd.common.callback;

public interface Callback {
    public void onSuccess();
    public void onFailure();
}
