/*
 * Polls the server once per run and decides whether ads start, polling continues or the controller
 * shuts down.
 */
package com.mt.airad;

import java.util.TimerTask;

class AdPollTask extends TimerTask {
    final AdController owner;

    AdPollTask(AdController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Visible and online: a CF of "01" starts ads now, and anything else releases. Hidden:
        // re-poll after the request timeout while in the foreground, else release. Visible but
        // offline: re-poll.
        if ((AdController.isBannerVisible(owner)) && (AdController.callRequestOnline(owner))) {
            if (AdController.getConfigFlag(owner).equals("01")) {
                new CloseAdController(AdController.getContext(owner), AdController.getRemoteVersion(owner));
                AdConfig.adVisible = true;
                AdLog.logNow();
                AdController.callScheduleImmediate(owner);
            } else {
                AdController.callRelease(owner);
            }
        } else if (!AdController.isBannerVisible(owner)) {
            if (AdController.callIsAppForeground(owner)) {
                AdController.getRequestTimer(owner).schedule(new AdPollTask(owner), AdConfig.getRequestTimeout());
            } else {
                AdController.callRelease(owner);
            }
        } else {
            AdController.getRequestTimer(owner).schedule(new AdPollTask(owner), AdConfig.getRequestTimeout());
        }
    }
}
