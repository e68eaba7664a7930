/*
 * Performs one timer-driven pass of the banner rotation through AdController's static accessors.
 * While ads are allowed and the banner is visible, the pass either refills an empty id list or
 * requests a banner for the id at the head of the list and shows it. The controller's
 * timer-scheduled flag is cleared before each reschedule call and again at the end of every pass.
 * When the banner is hidden, the pass delays the next request if the app is in the foreground and
 * releases the controller otherwise.
 */
package com.mt.airad;

import java.util.TimerTask;

class AdLoadTask extends TimerTask {
    final AdController manager;

    AdLoadTask(AdController manager) {
        this.manager = manager;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // When ads are switched off globally but the banner is still visible, neither branch runs
        // and only the flag at the end is cleared, so this pass queues no further task.
        if (AdConfig.adVisible && AdController.isBannerVisible(this.manager)) {
            if (!AdConfig.locationRefreshed && AdConfig.locationEnabled) {
                // The location refresh runs once, with the location permission, and the helper is
                // dropped right after.
                AdController.setLocationHelper(this.manager, new LocationResolver(AdController.getContext(this.manager)));
                AdController.getLocationHelper(this.manager).refresh();
                AdConfig.locationRefreshed = true;
                AdController.setLocationHelper(this.manager, null);
            }
            // A pass that finds the list empty only refills it and requests no banner. A null or
            // empty reply falls back to the regular schedule, while a non-empty one goes through
            // callScheduleImmediateTask instead.
            if (AdController.getIdList(this.manager).size() == 0) {
                AdController.setIdList(this.manager, AdController.callRequestIdList(this.manager));
                if (AdController.getIdList(this.manager) == null) {
                    AdController.setTimerScheduled(this.manager, false);
                    AdController.callScheduleAdTask(this.manager);
                } else if (AdController.getIdList(this.manager).size() == 0) {
                    AdController.setTimerScheduled(this.manager, false);
                    AdController.callScheduleAdTask(this.manager);
                } else {
                    AdController.setTimerScheduled(this.manager, false);
                    AdController.callScheduleImmediateTask(this.manager);
                }
            } else {
                // The head of the id list is the ad id for this request. It is removed when the
                // request yields no banner or "000".
                AdController.setAdId(this.manager, (String) AdController.getIdList(this.manager).get(0));
                // A unit left from an earlier pass is reused; a new one is requested only when
                // none is held.
                if (AdController.getBannerUnit(this.manager) == null) {
                    AdController.callRequestBanner(this.manager);
                }
                // A missing unit drops the head id so the next pass moves on to the following id.
                if (AdController.getBannerUnit(this.manager) == null) {
                    if (AdController.getIdList(this.manager) != null && AdController.getIdList(this.manager).size() > 0) {
                        AdController.getIdList(this.manager).remove(0);
                    }
                    AdController.setTimerScheduled(this.manager, false);
                    AdController.callShowBanner(this.manager, true);
                    AdController.callScheduleAdTask(this.manager);
                } else if (AdController.getBannerUnit(this.manager).equals("000")) {
                    if (AdController.getIdList(this.manager) != null && AdController.getIdList(this.manager).size() > 0) {
                        AdController.getIdList(this.manager).remove(0);
                    }
                    AdController.setBannerUnit(this.manager, null);
                    AdController.setTimerScheduled(this.manager, false);
                    AdController.callShowBanner(this.manager, false);
                    AdController.callScheduleAdTask(this.manager);
                } else if (!AdConfig.adDismissed) {
                    if (AdController.isAdEnabled(this.manager)) {
                        AdController.callShowBanner(this.manager, true);
                        try {
                            // This blocks the thread running the task for twice the display
                            // duration, for example 16000 ms for a duration of 8000. The next task
                            // is queued only if ads were not dismissed during the wait and a unit
                            // is still held.
                            Thread.sleep(AdConfig.getDisplayDuration() * 2L);
                        } catch (InterruptedException e) {
                            AdController.setTimerScheduled(this.manager, false);
                            AdController.callScheduleAdTask(this.manager);
                        }
                        if (!AdConfig.adDismissed && AdController.getBannerUnit(this.manager) != null) {
                            AdController.setTimerScheduled(this.manager, false);
                            AdController.callScheduleAdTask(this.manager);
                        }
                    } else {
                        AdController.setTimerScheduled(this.manager, false);
                        AdController.callScheduleAdTask(this.manager);
                    }
                }
            }
        } else if (!AdController.isBannerVisible(this.manager)) {
            if (AdController.callIsAppForeground(this.manager)) {
                AdController.setTimerScheduled(this.manager, false);
                AdController.delayRequest(this.manager);
            } else {
                AdController.callRelease(this.manager);
            }
        }
        AdController.setTimerScheduled(this.manager, false);
    }
}
