package com.mt.airad;

import java.util.TimerTask;

/**
 * Queued by scheduleAdView: requests the ad view on the banner timer and hands the answer to the
 * current AirAD, which opens MultiAD for an ad and otherwise only clears its click block.
 */
class RefreshTask extends TimerTask {
    final AdController manager;

    RefreshTask(AdController manager) {
        this.manager = manager;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // TimerTask.run runs on the Timer's own thread, so callShowAd is called from there, not
        // the main thread.
        AdController.callRequestAdView(this.manager);
        // requestAdView leaves adUnit null until a reply arrives and sets "error" for a reply
        // without AU; neither is an ad.
        String adUnit = AdController.getAdUnit(this.manager);
        AdController.callShowAd(this.manager, adUnit, adUnit != null && !adUnit.equals("error"));
    }
}
