/*
 * Keeps every NativeView registered at construction and, in layoutView, sizes each one that lies
 * below the given root to its parent's full bounds. A view stays in the list until remove takes it
 * out.
 */
package com.jallador.m2active.client.android.views.layout;

import android.view.View;
import android.view.ViewGroup;

import com.jallador.m2active.client.android.views.NativeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the native views: each one fills its parent.
 */
public class LayoutManager {
	private static final LayoutManager instance = new LayoutManager();

	/**
	 * Strong references: a view stays listed until detachFromLayout removes it.
	 */
	private final List<NativeView<?>> views = new ArrayList<NativeView<?>>();

	public static LayoutManager getInstance() {
		return instance;
	}

	public void add(NativeView<?> view) {
		views.add(view);
	}

	public void remove(NativeView<?> view) {
		views.remove(view);
	}

	/** Lays out each kept view that stands inside the given view. */
	public void layoutView(View root) {
		for (NativeView<?> nativeView : views) {
			View view = nativeView.getView();
			// Skips the root itself and any view whose parent chain does not reach root.
			if (view != root && isInside(view, root)) {
				ViewGroup parent = (ViewGroup) view.getParent();
				// Fills the parent from its top-left corner; a 720x1280 parent gives bounds 0, 0,
				// 720, 1280.
				view.layout(0, 0, parent.getWidth(), parent.getHeight());
			}
		}
	}

	private static boolean isInside(View view, View root) {
		// Walks up while the parents are Views and stops at the first one that is not.
		for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p == root)
				return true;
		return false;
	}
}
