/*
 * Stand-in for the maker's Lua VM API: the arguments of one call and the results pushed back.
 */
package scripting.lua.vm.api;

import java.util.ArrayList;
import java.util.List;

public class CallFrame {
	private final Object[] args;
	private final List<Object> results = new ArrayList<Object>();

	public CallFrame(Object... args) {
		this.args = args;
	}

	public Object get(int i) {
		return i < args.length ? args[i] : null;
	}

	public void push(Object o) {
		results.add(o);
	}

	/** What the function pushed, for the host to read. */
	public Object getResult(int i) {
		return results.get(i);
	}
}
