/*
 * Stand-in for the maker's Lua VM API (not served by any registry): a function that the VM calls
 * with its arguments in a CallFrame and that returns how many results it pushed.
 */
package scripting.lua.vm.api;

public interface NativeFunction {
	int call(CallFrame args, int n);
}
