// Stand-in for the QQ SDK's UI listener (cancel, error, complete).
package com.tencent.tauth;

public interface IUiListener {
	void onCancel();

	void onError(UiError error);

	void onComplete(Object response);
}
