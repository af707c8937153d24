package com.shared.core.app;

import com.app.core.registry.AliasRegistry;
import com.drasator.core.app.ComponentClassMap;

/**
 * The class to start for an activity or service class, from the shared ComponentClassMap; the
 * several names are one lookup.
 */
public class ClassLocatorBase {

	/**
	 * The other activity names all delegate here. Falls back to activityClass itself when nothing
	 * is mapped.
	 */
	public static <T> Class<? extends T> locate(Class<T> activityClass) {
		return ComponentClassMap.getInstance().getActivityClass(activityClass);
	}

	public static <T> Class<? extends T> resolve(Class<T> activityClass) {
		return locate(activityClass);
	}

	public static <T> Class<? extends T> getActivityClass(Class<T> activityClass) {
		return locate(activityClass);
	}

	public static <T> Class<? extends T> resolveActivityClass(Class<T> activityClass) {
		return locate(activityClass);
	}

	/**
	 * Falls back to serviceClass itself when nothing is mapped.
	 */
	public static <T> Class<? extends T> getServiceClass(Class<T> serviceClass) {
		return ComponentClassMap.getInstance().getServiceClass(serviceClass);
	}

	public static <T> Class<? extends T> resolveServiceClass(Class<T> serviceClass) {
		return getServiceClass(serviceClass);
	}

	/**
	 * Builds a new AliasRegistry on every call, over the map passed in.
	 */
	public static AliasRegistry aliasesFor(ComponentClassMap map, String packageName) {
		return new AliasRegistry(map, packageName);
	}
}
