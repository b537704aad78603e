/*
 * Lets Lua scripts attach a left-side sliding menu to the app's activity and control it. One
 * SlideMenu is created and registered when the class loads, and every native function acts on it
 * through the static field. setSlideMenu must run first: it detaches the script's view, builds the
 * SlidingMenu around it and hooks it into the root view. Until then, open, close and enableSliding
 * do nothing and isOpen reports false. The SlidingMenu calls back into this object on open, close
 * and layout, which hides the keyboard and hands layout to the LayoutManager.
 */
package com.jallador.m2active.client.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.inputmethod.InputMethodManager;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.android.views.NativeView;
import com.jallador.m2active.client.android.views.layout.LayoutManager;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenuOnLayout;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.NativeFunction;

import java.lang.reflect.Field;

public class SlideMenu extends ScriptObject implements SlidingMenu.OnCloseListener, SlidingMenu.OnOpenListener, SlidingMenuOnLayout {

	private static volatile SlideMenu instance;

	static
	{
		registerClass("SlideMenu", SlideMenu.class);

		registerFunction("setSlideMenu", new SetSlideMenu());
		registerFunction("open", new OpenSlideMenu());
		registerFunction("close", new CloseSlideMenu());
		registerFunction("isOpen", new IsOpen());
		registerFunction("enableSliding", new EnableSliding());
		registerFunction("requestLayout", new RequestLayout());


		// only one menu sits on top of the root view, so every script call works on this single instance
		instance = new SlideMenu();
		registerInstance(instance);

	}

	/**
	 * Null until configure runs; the null checks in the helper methods rely on this.
	 */
	private SlidingMenu slidingMenu;

	@SuppressWarnings("rawtypes")
	private void configure(final NativeView menuView, Double behindWidth, Double behindOffset)
	{
		// The view leaves its old parent and layout first, because an Android view that still has
		// a parent cannot be handed to the SlidingMenu as its menu.
		this.menuView = menuView;
		this.menuView.removeFromParent();
		this.menuView.detachFromLayout();

		// setup slidemenu
		GradientDrawable shadowDrawable = 	new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
																 new int[]{	Color.argb(51, 0, 0, 0),
																			Color.argb(17, 0, 0, 0),
																			0});

		slidingMenu = new SlidingMenu(M2ActiveClient.getInstance());
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidth(20);
		slidingMenu.setShadowDrawable(shadowDrawable);
		// Offset and width arrive in millimetres and are converted by Utils.mmToPx. At 254 dpi, a
		// 50 mm width becomes 50 / 25.4 * 254 = 500 px.
		slidingMenu.setBehindOffset(Utils.mmToPx(behindOffset));
		slidingMenu.setBehindWidth(Utils.mmToPx(behindWidth));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(M2ActiveClient.getInstance(), SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(this.menuView.getView());
		slidingMenu.setOnCloseListener(this);
		slidingMenu.setOnOpenListener(this);
		slidingMenu.setBehindScrollScale(0.0f);


		try
		{
			// the root view keeps its sliding menu in a private field
			Field slidingMenuField = NativeView.class.getDeclaredField("j");
			slidingMenuField.setAccessible(true);
			slidingMenuField.set(M2ActiveClient.getInstance().getRootView(), slidingMenu);

			slidingMenu.setOnLayoutDelegate(this);
		}
		catch(Exception e)
		{
			System.err.println(e);
		}
	}

	@SuppressWarnings("rawtypes")
	private NativeView menuView;

	/**
	 * The script's Boolean is unboxed here; nothing happens before configure.
	 */
	private void setSlidingEnabled(Boolean enabled){
		if (slidingMenu!=null) slidingMenu.setSlidingEnabled(enabled.booleanValue());
	}

	private void openMenu()
	{
		if (slidingMenu!=null) slidingMenu.showMenu();
	}


	private void closeMenu()
	{
		if (slidingMenu!=null) slidingMenu.showContent();
	}

	/**
	 * Reports false before configure rather than failing.
	 */
	private boolean isMenuOpen()
	{
		return slidingMenu != null ? slidingMenu.isMenuShowing() : false;
	}


    @Override
    protected String getClassName()
    {
        return "SlideMenu";
    }

    /**
     * These overrides pass straight to ScriptObject, so this class adds no script properties.
     */
    @Override
	protected Object getProperty(String s) {
		return super.getProperty(s);
	}

    @Override
    protected boolean setProperty(String s, boolean obj) {
    	return super.setProperty(s, obj);
    }

    @Override
    protected boolean setProperty(String s, double obj) {
    	return super.setProperty(s, obj);
    }

    @Override
    protected boolean setProperty(String s, String obj) {
    	return super.setProperty(s, obj);
    }

    /**
     * Takes the NativeView to use as the menu, then the width and offset in millimetres. Calling
     * it again builds a new SlidingMenu and replaces the stored reference.
     */
    private static class SetSlideMenu implements NativeFunction {

        @Override
        public int call(CallFrame args, int n)
        {
            if(3 != n)
            {
                throw new ArgumentCountException(3, n, "menuView", "behindWidth", "behindOffset");
            }

            instance.configure((NativeView) args.get(0), (Double)args.get(1), (Double)args.get(2));

            return 0;
        }
    }

    private static class OpenSlideMenu implements NativeFunction {

        @Override
        public int call(CallFrame args, int n)
        {
        	if (0 != n) {
        		throw new ArgumentCountException(0, n);
        	}
            instance.openMenu();

            return 0;
        }
    }

    private static class CloseSlideMenu implements NativeFunction {

        @Override
        public int call(CallFrame args, int n)
        {
        	if (0 != n) {
        		throw new ArgumentCountException(0, n);
        	}
            instance.closeMenu();

            return 0;
        }
    }

    private static class IsOpen implements NativeFunction {

        @Override
        public int call(CallFrame args, int n)
        {
        	if (0 != n) {
        		throw new ArgumentCountException(0, n);
        	}

        	// The Boolean pushed here is the single result that the return value counts.
        	if (instance.isMenuOpen()) {
        		args.push(Boolean.TRUE);
        	}
        	else {
        		args.push(Boolean.FALSE);
        	}

            return 1;
        }
    }

    private static class EnableSliding implements NativeFunction {

    	@Override
    	public int call(CallFrame args, int n)
    	{
    		if (1!=n) {
    			throw new ArgumentCountException(1, n, "enable");
    		}

    		instance.setSlidingEnabled((Boolean) args.get(0));

    		return 0;
    	}
    }

    private static class RequestLayout implements NativeFunction {
    	@Override
    	public int call(CallFrame args, int n)
    	{
    		// There is no argument check and no null check, so this must follow setSlideMenu;
    		// slidingMenu is null before then.
    		instance.slidingMenu.requestLayout();

    		return 0;
    	}
    }

	// SlidingMenu event listeners

	@Override
	public void onClose()
	{
		// clear focus (in order to hide the keyboard)
		if (slidingMenu != null) slidingMenu.getContent().clearFocus();
	}

	/**
	 * Only the SlidingMenu calls this, after configure registered the listener, so slidingMenu is
	 * set here; flag 0 hides the keyboard with no extra conditions.
	 */
	@Override
	public void onOpen()
	{
		// hide the keyboard
		InputMethodManager inputManager = (InputMethodManager) M2ActiveClient.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(slidingMenu.getApplicationWindowToken(), 0);
	}

	/**
	 * The SlidingMenu calls this through the delegate set in configure, so the app's LayoutManager
	 * lays out the menu.
	 */
	@Override
	public void slidingMenuOnLayout()
	{
		LayoutManager.getInstance().layoutView(this.slidingMenu);
	}

	/**
	 * Builds an identity string from the class name and hash code, bypassing any toString
	 * inherited from ScriptObject.
	 */
	@Override
	public String toString()
	{
		return getClass().getName() + "@" + Integer.toHexString(hashCode());
	}

}
