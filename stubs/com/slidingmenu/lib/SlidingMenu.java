/*
 * Stand-in for the sliding menu library (not served by any registry): a small working FrameLayout
 * with the menu behind and the activity's content above. Showing the menu slides the content to
 * the right; a horizontal swipe does the same while sliding is enabled. Shadow, fade and scroll
 * scale are only kept.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout menuFrame;
	private final FrameLayout content;
	private int mode, touchModeAbove, shadowWidth, behindOffset, behindWidth;
	private float fadeDegree, behindScrollScale;
	private Drawable shadowDrawable;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private float downX;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	private SlidingMenuOnLayout layoutDelegate;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		content = new FrameLayout(context);
		addView(menuFrame);
		addView(content);
	}

	/**
	 * Only stored: this class always keeps the menu on the left, unlike the library, which lays
	 * the menu out on the left, right or both sides by mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Only stored: a swipe is taken anywhere on the view, whereas the library uses this mode to
	 * decide where a slide may start.
	 */
	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setShadowWidth(int width) {
		this.shadowWidth = width;
	}

	public void setShadowDrawable(Drawable drawable) {
		this.shadowDrawable = drawable;
	}

	public void setBehindOffset(int offset) {
		this.behindOffset = offset;
	}

	public void setBehindWidth(int width) {
		this.behindWidth = width;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
	}

	/** Moves the activity's content into this menu, which takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			content.addView(child);
		}
		parent.addView(this);
	}

	public void setMenu(View menu) {
		menuFrame.removeAllViews();
		menuFrame.addView(menu);
	}

	public View getContent() {
		return content;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		this.openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		this.closeListener = listener;
	}

	public void setOnLayoutDelegate(SlidingMenuOnLayout delegate) {
		this.layoutDelegate = delegate;
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * The content jumps to its place at once through a translation, unlike the library, which
	 * scrolls it there with an animation.
	 */
	public void showMenu() {
		menuShowing = true;
		content.setTranslationX(behindWidth > 0 ? behindWidth : getWidth() - behindOffset);
		if (openListener != null)
			openListener.onOpen();
	}

	public void showContent() {
		menuShowing = false;
		content.setTranslationX(0);
		if (closeListener != null)
			closeListener.onClose();
	}

	/** Takes over a touch once it moves sideways past the touch slop. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		return slidingEnabled && Math.abs(event.getX() - downX) > slop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!slidingEnabled)
			return false;
		float dx = event.getX() - downX;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		else if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > slop() && !menuShowing)
			showMenu();
		else if (event.getActionMasked() == MotionEvent.ACTION_UP && dx < -slop() && menuShowing)
			showContent();
		return true;
	}

	private int slop() {
		return ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (layoutDelegate != null)
			layoutDelegate.slidingMenuOnLayout();
	}
}
