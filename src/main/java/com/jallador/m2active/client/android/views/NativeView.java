package com.jallador.m2active.client.android.views;

import android.view.View;
import android.view.ViewGroup;

import com.jallador.m2active.client.android.views.layout.LayoutManager;
import com.slidingmenu.lib.SlidingMenu;

/**
 * A native view that scripts hold; it is laid out by the LayoutManager.
 */
public class NativeView<T extends View> {

	private final T view;

	/** The sliding menu on top of the root view; set by SlideMenu */
	private SlidingMenu j;

	public NativeView(T view) {
		this.view = view;
		// Every NativeView joins the layout list when it is created and stays there until
		// detachFromLayout; removeFromParent alone leaves it listed.
		LayoutManager.getInstance().add(this);
	}

	public T getView() {
		return view;
	}

	public SlidingMenu getSlidingMenu() {
		return j;
	}

	public void removeFromParent() {
		// A view without a parent is left alone.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public void detachFromLayout() {
		LayoutManager.getInstance().remove(this);
	}
}
