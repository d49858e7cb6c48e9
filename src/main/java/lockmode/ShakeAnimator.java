package lockmode;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Shakes the cells of a grid or list while it is in edit mode. */
public class ShakeAnimator {
    private final List<ObjectAnimator> animators = new ArrayList<>();

    public void start(List<View> views) {
        cancel();
        for (View view : views) {
            if (view == null) {
                continue;
            }
            ObjectAnimator shake = ObjectAnimator.ofFloat(view, "rotation", -2.0F, 2.0F);
            shake.setDuration(120L);
            shake.setRepeatMode(ValueAnimator.REVERSE);
            shake.setRepeatCount(ValueAnimator.INFINITE);
            shake.start();
            animators.add(shake);
        }
    }

    /** Stops the shaking; every cell is put back straight. */
    public void cancel() {
        for (ObjectAnimator animator : animators) {
            animator.cancel();
            Object target = animator.getTarget();
            if (target instanceof View) {
                ((View) target).setRotation(0.0F);
            }
        }
        animators.clear();
    }
}
