package com.jallador.m2active.client.script;

import java.util.HashMap;
import java.util.Map;

import scripting.lua.vm.api.NativeFunction;

/**
 * Base of the native classes that scripts use. A class opens with registerClass, adds its
 * functions with registerFunction and closes with endRegistration (or the next registerClass);
 * the VM finds the functions through getFunction.
 */
public abstract class ScriptObject {

	/**
	 * Class name to function name to function; instances are kept under the same class name.
	 */
	private static final Map<String, Map<String, NativeFunction>> classes = new HashMap<String, Map<String, NativeFunction>>();
	private static final Map<String, Object> instances = new HashMap<String, Object>();
	/**
	 * The class that registerFunction and registerInstance add to; null outside a registration.
	 */
	private static String openClass;

	protected static void registerClass(String name, Class<?> cls) {
		synchronized (classes) {
			openClass = name;
			// Registering a name again replaces its map and drops the functions it had.
			classes.put(name, new HashMap<String, NativeFunction>());
		}
	}

	protected static void registerFunction(String name, NativeFunction fn) {
		synchronized (classes) {
			// Must follow registerClass: with no open class, no map is found and this throws
			// NullPointerException.
			classes.get(openClass).put(name, fn);
		}
	}

	protected static void registerInstance(Object obj) {
		synchronized (classes) {
			instances.put(openClass, obj);
		}
	}

	protected static void endRegistration() {
		synchronized (classes) {
			openClass = null;
		}
	}

	public static NativeFunction getFunction(String className, String name) {
		synchronized (classes) {
			Map<String, NativeFunction> functions = classes.get(className);
			// Null for an unknown class or function.
			return functions != null ? functions.get(name) : null;
		}
	}

	/**
	 * A class's static block runs once per class loader, so classes cleared here are not
	 * registered again by touching them.
	 */
	public static void clearRegistry() {
		synchronized (classes) {
			classes.clear();
			instances.clear();
			openClass = null;
		}
	}

	protected abstract String getClassName();

	/** Native objects have no script properties unless a subclass gives them. */
	protected Object getProperty(String s) {
		return null;
	}

	protected boolean setProperty(String s, boolean obj) {
		return false;
	}

	protected boolean setProperty(String s, double obj) {
		return false;
	}

	protected boolean setProperty(String s, String obj) {
		return false;
	}
}
