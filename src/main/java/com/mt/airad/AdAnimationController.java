package com.mt.airad;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides the banner with the animation its type names. The vertical scroll comes in from
 * and goes out to the banner's own edge (AirAD.POSITION_TOP or AirAD.POSITION_BOTTOM);
 * ANIMATION_FIXED shows the banner at once and never takes it out.
 */
class AdAnimationController {
    /**
     * 400 ms for every kind of show and hide.
     */
    private static final long DURATION = 400;
    private final int positionType;
    private final int animationType;

    protected AdAnimationController(int positionType, int animationType) {
        this.positionType = positionType;
        this.animationType = animationType;
    }

    protected void showAction(AirAD ad) {
        // Made visible before the animation starts so the entering frames are drawn.
        ad.setVisibility(View.VISIBLE);
        Animation animation = buildAnimation(true);
        if (animation != null) {
            ad.startAnimation(animation);
        }
    }

    protected void hideAction(AirAD ad) {
        // With no animation, as for ANIMATION_FIXED, the banner stays visible.
        Animation animation = buildAnimation(false);
        if (animation != null) {
            // A parent still draws a GONE child while its animation runs.
            ad.setVisibility(View.GONE);
            ad.startAnimation(animation);
        }
    }

    /**
     * The edge is -1 (top, left) or 1 (bottom, right) of the view's own size; showing runs from
     * the edge to 0 and hiding from 0 to the edge. Returns null for ANIMATION_FIXED.
     */
    private Animation buildAnimation(boolean show) {
        float edge;
        Animation animation;
        switch (this.animationType) {
            case AirAD.ANIMATION_SCROLL_VERTICAL:
                // A top banner enters from above, -1 of its height, and a bottom banner from
                // below, +1.
                edge = this.positionType == AirAD.POSITION_TOP ? -1f : 1f;
                animation = show ? translate(0f, 0f, edge, 0f) : translate(0f, 0f, 0f, edge);
                break;
            case AirAD.ANIMATION_SCROLL_RIGHT:
                // Enters from the left, -1 of its width to 0, and leaves to the right, 0 to 1.
                animation = show ? translate(-1f, 0f, 0f, 0f) : translate(0f, 1f, 0f, 0f);
                break;
            case AirAD.ANIMATION_SCROLL_LEFT:
                // The mirror of scroll right: enters from the right and leaves to the left.
                animation = show ? translate(1f, 0f, 0f, 0f) : translate(0f, -1f, 0f, 0f);
                break;
            case AirAD.ANIMATION_ZOOM:
                // Pivot at the horizontal centre and on the edge the banner sits on, so it grows
                // out of and shrinks into that edge.
                float pivotY = this.positionType == AirAD.POSITION_TOP ? 0f : 1f;
                animation = new ScaleAnimation(show ? 0f : 1f, show ? 1f : 0f, show ? 0f : 1f, show ? 1f : 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotY);
                break;
            case AirAD.ANIMATION_FADE_IN_FADE_OUT:
                animation = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
                break;
            default:
                // Any other type, ANIMATION_FIXED among them, gets no animation.
                return null;
        }
        animation.setDuration(DURATION);
        return animation;
    }

    private Animation translate(float fromX, float toX, float fromY, float toY) {
        // RELATIVE_TO_SELF values are fractions of the view's own size: 1 on a 50-pixel-high
        // banner is 50 pixels.
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }
}
