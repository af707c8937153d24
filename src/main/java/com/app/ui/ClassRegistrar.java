/*
 * Declares a single callback through which an implementation registers classes into a
 * ComponentClassMap.
 */
package com.app.ui;

import com.drasator.core.app.ComponentClassMap;

public interface ClassRegistrar {
    void registerClasses(ComponentClassMap componentMap);
}
