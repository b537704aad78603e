package com.jallador.m2active.client.android.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.views.NativeView;

/**
 * The root view of the client. As root it tells the soft keyboard from the changes of its
 * height: a drop by more than a quarter of the screen is the keyboard showing.
 */
public class MainView extends NativeView<FrameLayout> implements View.OnLayoutChangeListener {

	public MainView() {
		super(new FrameLayout(M2ActiveClient.getInstance()));
	}

	public void setRoot(boolean root) {
		if (root)
			getView().addOnLayoutChangeListener(this);
		else
			getView().removeOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Skips the first layout, when there is no old height to compare.
		if (oldBottom == oldTop)
			return;
		// Positive when the view shrank: from 1920 to 1100 on a 1920 screen is 820, above 480, so
		// the keyboard shows. Any growth while the keyboard is marked visible counts as hiding.
		int change = (oldBottom - oldTop) - (bottom - top);
		if (change > DisplayUtils.screenHeight / 4)
			M2ActiveClient.notifyKeyboardShowing();
		else if (change < 0 && M2ActiveClient.keyboardVisible)
			M2ActiveClient.notifyKeyboardHiding();
	}
}
