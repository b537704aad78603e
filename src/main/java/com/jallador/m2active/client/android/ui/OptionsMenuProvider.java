/*
 * setMenu builds a provider from a titles table and a delegate and hands it to the client's
 * invalidateOptionsMenu. buildMenu then adds one item per title. A click on an item calls the
 * delegate's onSelect with that title's 1-based index.
 */
package com.jallador.m2active.client.android.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

/**
 * The hw-menu that a script sets: its titles in order, and the delegate told which one was chosen
 * by its index in the titles table.
 */
public class OptionsMenuProvider extends ScriptObject {

	private final LuaTable titles;
	private final LuaTable delegate;

	static {
		registerClass("OptionsMenu", OptionsMenuProvider.class);

		registerFunction("setMenu", new SetMenu());

		endRegistration();
	}

	OptionsMenuProvider(LuaTable titles, LuaTable delegate) {
		this.titles = titles;
		this.delegate = delegate;
	}

	public void buildMenu(Menu menu) {
		// Lua tables are 1-based, so i runs from 1 to length and also serves as item id and order,
		// keeping the items in table order.
		for (int i = 1; i <= titles.length(); i++) {
			// A double key, because script numbers are doubles; titles A and B give items 1 and 2,
			// and a tap on B calls onSelect with 2.0.
			final double index = i;
			menu.add(Menu.NONE, i, i, (String) titles.get(index))
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							delegate.callFunction("onSelect", index);
							// Returning true marks the click as handled, so it goes no further.
							return true;
						}
					});
		}
	}

	@Override
	protected String getClassName() {
		return "OptionsMenu";
	}

	private static class SetMenu implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			if (2 != n) {
				throw new ArgumentCountException(2, n, "titles", "delegate");
			}
			// Each call builds a new provider, so a menu's titles and delegate never change once
			// set.
			M2ActiveClient.getInstance().invalidateOptionsMenu(
					new OptionsMenuProvider((LuaTable) args.get(0), (LuaTable) args.get(1)));
			return 0;
		}
	}
}
