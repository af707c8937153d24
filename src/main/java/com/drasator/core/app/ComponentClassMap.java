package com.drasator.core.app;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The class to start for an activity or service class: a subclass that this app declares in its
 * manifest or registers, else the class itself.
 */
public class ComponentClassMap {
	private static final ComponentClassMap instance = new ComponentClassMap();

	private final Map<Class<?>, Class<?>> activities = new HashMap<Class<?>, Class<?>>();
	private final Map<Class<?>, Class<?>> services = new HashMap<Class<?>, Class<?>>();

	public static ComponentClassMap getInstance() {
		return instance;
	}

	/**
	 * Maps the superclasses of every declared activity and service to it; components whose class
	 * name matches one of the patterns are skipped.
	 */
	public void loadFromManifest(Context context, Pattern[] ignoredPatterns) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
		load(info.activities, activities, ignoredPatterns);
		load(info.services, services, ignoredPatterns);
	}

	private static void load(ComponentInfo[] components, Map<Class<?>, Class<?>> map, Pattern[] ignoredPatterns) {
		if (components == null) {
			return;
		}
		for (ComponentInfo component : components) {
			if (isIgnored(component.name, ignoredPatterns)) {
				continue;
			}
			Class<?> declared;
			try {
				// Declared classes that cannot be loaded are skipped without error.
				declared = Class.forName(component.name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			// Walks up from the declared class's superclass and stops at the first class whose
			// name starts with "android.", so only app classes become keys. Example: C extends B
			// extends A extends Activity maps B and A to C.
			for (Class<?> base = declared.getSuperclass(); base != null && !base.getName().startsWith("android."); base = base.getSuperclass()) {
				// The first declared component to reach a base keeps it, so manifest order
				// decides. putActivity and putService overwrite.
				if (!map.containsKey(base)) {
					map.put(base, declared);
				}
			}
		}
	}

	private static boolean isIgnored(String name, Pattern[] ignoredPatterns) {
		if (ignoredPatterns != null) {
			for (Pattern pattern : ignoredPatterns) {
				// matches() needs the whole class name to match, not just a part of it.
				if (pattern.matcher(name).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	public void putActivity(Class<?> componentClass, Class<?> implementation) {
		activities.put(componentClass, implementation);
	}

	public void putService(Class<?> componentClass, Class<?> implementation) {
		services.put(componentClass, implementation);
	}

	@SuppressWarnings("unchecked")
	public <T> Class<? extends T> getActivityClass(Class<T> componentClass) {
		Class<?> found = activities.get(componentClass);
		// Unmapped classes resolve to themselves. The cast relies on the value being a subclass of
		// the key: load ensures this, the put methods leave it to the caller.
		return found != null ? (Class<? extends T>) found : componentClass;
	}

	@SuppressWarnings("unchecked")
	public <T> Class<? extends T> getServiceClass(Class<T> componentClass) {
		Class<?> found = services.get(componentClass);
		return found != null ? (Class<? extends T>) found : componentClass;
	}
}
