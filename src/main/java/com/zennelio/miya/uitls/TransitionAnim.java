/*
 * Holds enter and exit animation ids in static fields shared across the process. setAnim stores a
 * pair, as gotoLogin does, and resetAnim sets both back to 0.
 */
package com.zennelio.miya.uitls;

/**
 * 过渡动画
 * 
 */
public final class TransitionAnim  {
	public static int enterAnim = 0;
	public static int exitAnim = 0;

	public static void setAnim(int enterAnim, int exitAnim) {
		TransitionAnim.enterAnim = enterAnim;
		TransitionAnim.exitAnim = exitAnim;
	};

	public static void resetAnim() {
		TransitionAnim.enterAnim = 0;
		TransitionAnim.exitAnim = 0;
	};
}
