// Stand-in for the QQ SDK's UI error; b is the error message.
package com.tencent.tauth;

public class c_2 {
	public String b;
}
