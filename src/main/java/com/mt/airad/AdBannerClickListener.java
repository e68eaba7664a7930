/*
 * Handles a banner click by running AirAD.loadAd for its owner, then notifying the owner's
 * listener if one is set.
 */
package com.mt.airad;

import android.view.View;

class AdBannerClickListener implements View.OnClickListener {
    final AirAD owner;

    AdBannerClickListener(AirAD owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AirAD.loadAd(owner);
        if (null != owner.adListener) {
            owner.adListener.onAdBannerClicked();
        }
    }
}
