/*
 * Builds slide animations for editor panels. One view Animation slides a view in from above its
 * parent. Several AnimatorSets each wrap a single ObjectAnimator that moves a layout's y property
 * to a fixed or given target over the given duration. Callers must start the returned object
 * themselves.
 */
package com.soltaza.thechaek.v3.smartpaper.editor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class IEPaintViewAnimation
{
    public static Animation getAnimation_FromTop()
    {
		// A Y start of -1.0 relative to the parent places the view one parent-height above its
		// layout position, and it ends at that position; X does not change.
		Animation inFromTop = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromTop.setDuration(1000);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        return inFromTop;
    }

	public static AnimatorSet getAnimationSet_FromTop(RelativeLayout l, long lDuration)
	{
		// The "y" property is the view's top plus its translation in parent pixels, so this
		// animates from the current y to the parent's top edge.
		ObjectAnimator ani1 = ObjectAnimator.ofFloat(l, "y", new float[]{0});
		ani1.setDuration(lDuration);
		AnimatorSet set = new AnimatorSet();
		set.play(ani1);
		return set;
	}

	public static AnimatorSet getAnimationSet_ToTop(RelativeLayout l, long lDuration)
	{
		// Moves the top edge to 100 px above the parent's top, so a layout taller than 100 px
		// stays partly visible.
		ObjectAnimator ani1 = ObjectAnimator.ofFloat(l, "y", new float[]{-100});
		ani1.setDuration(lDuration);
		AnimatorSet set = new AnimatorSet();
		set.play(ani1);
		return set;
	}

	public static AnimatorSet getAnimationSet_FromTop(LinearLayout l, long lDuration, long lPoistion)
	{
		// The long position is widened to float and used as the absolute target y in pixels.
		ObjectAnimator ani1 = ObjectAnimator.ofFloat(l, "y", new float[]{lPoistion});
		ani1.setDuration(lDuration);
		AnimatorSet set = new AnimatorSet();
		set.play(ani1);
		return set;
	}

	public static AnimatorSet getAnimationSet_ToTop(LinearLayout l, long lDuration)
	{
		ObjectAnimator ani1 = ObjectAnimator.ofFloat(l, "y", new float[]{-100});
		ani1.setDuration(lDuration);
		AnimatorSet set = new AnimatorSet();
		set.play(ani1);
		return set;
	}
}
