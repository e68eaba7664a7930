/*
 * Handles a back control for MultiAD: while a page loads, it stops loading and clears the flag;
 * otherwise it goes back in web history, or closes when no history remains.
 */
package com.mt.airad;

import android.view.View;

class MultiAdBackClickListener implements View.OnClickListener {
    final MultiAD owner;

    MultiAdBackClickListener(MultiAD owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (!MultiAD.isLoading(this.owner)) {
            if (MultiAD.getWebView(this.owner).canGoBack()) {
                MultiAD.getWebView(this.owner).goBack();
            } else {
                MultiAD.close(owner);
            }
        } else {
            MultiAD.getWebView(owner).stopLoading();
            MultiAD.setLoading(this.owner, false);
        }
    }
}
