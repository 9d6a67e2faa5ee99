/*
 * Timer tick for DotsAnimator. It sends the current progress with two or three dots, alternating
 * each tick, as message 0 to the animator's handler. When progress reaches 100 it cancels the
 * animator's timer and sends message 1.
 */
package com.alvato.pritools;

import android.os.Message;

import java.util.TimerTask;

final class LoadingTask extends TimerTask {
    final DotsAnimator animator;

    LoadingTask(DotsAnimator dotsAnimator) {
        this.animator = dotsAnimator;
    }

    @Override
    public final void run() {
        Message msgLoading = new Message();
        msgLoading.what = 0;
        if (animator.flag) {
            animator.flag = false;
            msgLoading.obj = animator.progress + "..";
        } else {
            animator.flag = true;
            msgLoading.obj = animator.progress + "...";
        }
        animator.handler.sendMessage(msgLoading);
        // The 100 progress message is sent before the completion message, so the handler receives
        // both.
        if (animator.progress == 100) {
            animator.timer.cancel();
            animator.handler.sendEmptyMessage(1);
        }
    }
}
