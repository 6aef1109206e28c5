/*
 * Background loop that waits 3 seconds and then, every 3 seconds while the activity's isActive
 * flag stays true, queries payment status, or sends handler message 1 when there is no network.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.common.tools.AppUtils;

class PayStatusPollThread extends Thread
{

	final QRCodePayActivity2	activity;

	PayStatusPollThread(QRCodePayActivity2 activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		try
		{
			sleep(3000);
			while (activity.isActive)
			{
				if (AppUtils.isNetworkConnected(activity))
					activity.queryPayStatus();
				else
					activity.handler.sendEmptyMessage(1);
				sleep(3000);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
