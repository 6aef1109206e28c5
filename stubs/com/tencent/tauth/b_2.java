// Stand-in for the QQ SDK's UI listener (cancel, error, complete).
package com.tencent.tauth;

public interface b_2 {
	void a();

	void a(c_2 error);

	void a(Object response);
}
