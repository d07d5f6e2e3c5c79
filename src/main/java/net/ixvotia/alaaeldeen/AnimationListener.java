/*
 * Hides its view once an animation ends. Only the end callback acts: it posts a task that sets the
 * view INVISIBLE 100 ms later, so start, cancel and repeat leave visibility as it is.
 */
package net.ixvotia.alaaeldeen;

import android.animation.Animator;
import android.view.View;

public class AnimationListener implements Animator.AnimatorListener {

    private View view;

    public AnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }, 100);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
