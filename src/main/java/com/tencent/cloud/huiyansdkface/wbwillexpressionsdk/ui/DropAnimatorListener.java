/*
 * Drives a height animation on the will screen. Each animated int value becomes the height of the
 * fragment's audioLayout, and textAniContainer's bottom margin is set to maxHeight minus that
 * value, so the two always add up to maxHeight.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class DropAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    final FaceWillFragment fragment;
    final int maxHeight;

    DropAnimatorListener(final FaceWillFragment fragment, final int maxHeight) {
        this.fragment = fragment;
        this.maxHeight = maxHeight;
    }
    
    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final int intValue = (Integer) valueAnimator.getAnimatedValue();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.fragment.textAniContainer.getLayoutParams();
        // At value 0 the margin is maxHeight, and at maxHeight it is 0; for example, maxHeight 300
        // and value 120 give a margin of 180.
        layoutParams.bottomMargin = this.maxHeight - intValue;
        this.fragment.textAniContainer.setLayoutParams(layoutParams);
        final ViewGroup.LayoutParams spaceParams = this.fragment.audioLayout.getLayoutParams();
        spaceParams.height = intValue;
        this.fragment.audioLayout.setLayoutParams(spaceParams);
    }
}
