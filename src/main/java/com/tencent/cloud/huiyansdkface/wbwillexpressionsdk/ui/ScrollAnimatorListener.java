/*
 * Listens to the text scroll animation and logs each phase. Only the end changes state: it copies
 * the text view's current scroll offset into the fragment's scrollY.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.animation.Animator;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

final class ScrollAnimatorListener implements Animator.AnimatorListener
{
    final FaceWillFragment fragment;

    ScrollAnimatorListener(final FaceWillFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onAnimationCancel(final Animator animator) {
        WLogger.i("FaceWillFragment", "scroll animator cancel");
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled scroll stores whatever
        // offset the view reached.
        this.fragment.scrollY = this.fragment.textView.getScrollY();
        WLogger.i("FaceWillFragment", "scroll animator end：" + this.fragment.scrollY);
    }
    
    @Override
    public final void onAnimationRepeat(final Animator animator) {
        WLogger.i("FaceWillFragment", "scroll animator repeat");
    }
    
    @Override
    public final void onAnimationStart(final Animator animator) {
        WLogger.i("FaceWillFragment", "scroll animator start");
    }
}
