/*
 * Listens for one broadcast action; each delivery restarts the controller's ad scheduling, stores
 * the intent's leave parameter, queues a ReceiverTask on the banner timer and tells the current
 * banner that MultiAD was dismissed.
 */
package com.mt.airad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Timer;

class AdBroadcastReceiver extends BroadcastReceiver {
    final AdController manager;

    AdBroadcastReceiver(AdController manager, String action) {
        this.manager = manager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Registering in the constructor means building an instance is enough to start receiving
        // the action.
        AdController.getContext(this.manager).registerReceiver(this, filter);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        AdController.setTimerScheduled(this.manager, false);
        AdController.callScheduleAdTask(this.manager);
        AdController.setLeaveUnit(this.manager, intent.getStringExtra("adViewLeaveParameter"));
        // The timer is created lazily and kept on the controller, so later broadcasts reuse it;
        // the leave parameter is stored before the zero-delay task is queued.
        if (AdController.getBannerTimer(this.manager) == null) {
            AdController.setBannerTimer(this.manager, new Timer());
        }
        AdController.getBannerTimer(this.manager).schedule(new ReceiverTask(this), 0L);
        if (AdController.getCurrentAd(this.manager) != null) {
            AdController.getCurrentAd(this.manager).notifyMultiAdDismiss();
        }
    }
}
