/*
 * Stand-in for the maker's Lua VM API: a Lua table. Number keys are one key per double value, as
 * in Lua; a NativeFunction stored under a name is a function the host can call on the table.
 */
package scripting.lua.vm.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class LuaTable {
	private final Map<Object, Object> entries = new LinkedHashMap<Object, Object>();

	private static Object normalize(Object key) {
		return key instanceof Number ? Double.valueOf(((Number) key).doubleValue()) : key;
	}

	public Object get(Object key) {
		return entries.get(normalize(key));
	}

	public void set(Object key, Object value) {
		if (value == null)
			entries.remove(normalize(key));
		else
			entries.put(normalize(key), value);
	}

	public Object[] keys() {
		return entries.keySet().toArray();
	}

	/** Lua's # operator: the last n with entries 1..n all present. */
	public int length() {
		int n = 0;
		while (entries.containsKey(Double.valueOf(n + 1)))
			n++;
		return n;
	}

	public void callFunction(String name, Object... args) {
		Object fn = get(name);
		if (fn instanceof NativeFunction)
			((NativeFunction) fn).call(new CallFrame(args), args.length);
	}
}
