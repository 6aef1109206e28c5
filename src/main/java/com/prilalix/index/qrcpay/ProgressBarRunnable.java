/*
 * Animates QRCMasterPayResultActivity's progress bar through fields the two share: progress,
 * progressMax and progressRunning. Clearing progressRunning from the activity ends the loop after
 * its current step.
 */
package com.prilalix.index.qrcpay;

/**
 * Cycles the progress bar from 0 to 100 for as long as progressRunning is true.
 */
class ProgressBarRunnable implements Runnable {

	final QRCMasterPayResultActivity activity;

	ProgressBarRunnable(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.progressBar.setMax(100);
		// progressMax is read back from the bar after setMax, so the wrap test uses the bar's
		// actual maximum.
		this.activity.progressMax = this.activity.progressBar.getMax();

		while (this.activity.progressRunning) {
			this.activity.progress++;
			this.activity.progressBar.setProgress(this.activity.progress);

			try {
				// One step every 42 ms gives about 4.2 s per sweep: from 0, progress climbs to 100
				// in 100 steps, then resets to 0.
				Thread.sleep(42L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (this.activity.progress >= this.activity.progressMax)
				this.activity.progress = 0;
		}
	}
}
