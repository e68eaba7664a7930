/*
 * Runs on the banner timer and calls callRequestAdViewLeave for the receiver's controller, outside
 * the broadcast callback.
 */
package com.mt.airad;

import java.util.TimerTask;

class ReceiverTask extends TimerTask {
    final AdBroadcastReceiver receiver;

    ReceiverTask(AdBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        AdController.callRequestAdViewLeave(this.receiver.manager);
    }
}
