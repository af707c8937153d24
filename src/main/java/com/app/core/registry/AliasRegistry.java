package com.app.core.registry;

import android.app.Activity;
import android.app.Service;

import com.drasator.core.app.ComponentClassMap;

/**
 * Registers, for a component class, the subclass named by an alias in one package: alias
 * "SillyTopActivity" in package "app" stands for app.SillyTopActivity. An alias with no such
 * subclass leaves the component class standing for itself.
 */
public class AliasRegistry {
	private final ComponentClassMap map;
	private final String packageName;

	public AliasRegistry(ComponentClassMap map, String packageName) {
		this.map = map;
		this.packageName = packageName;
	}

	public void registerActivity(String alias, Class<? extends Activity> componentClass) {
		Class<?> implementation = find(alias, componentClass);
		// An alias with no matching subclass leaves the map unchanged.
		if (implementation != null) {
			map.putActivity(componentClass, implementation);
		}
	}

	public void registerService(String alias, Class<? extends Service> componentClass) {
		Class<?> implementation = find(alias, componentClass);
		if (implementation != null) {
			map.putService(componentClass, implementation);
		}
	}

	private Class<?> find(String alias, Class<?> componentClass) {
		try {
			// Class.forName also runs the found class's static initialisers.
			Class<?> found = Class.forName(packageName + "." + alias);
			// A class by this name that is not a subtype of componentClass is ignored.
			return componentClass.isAssignableFrom(found) ? found : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
