/*
 * Declares an app-package subclass of ClassLocatorBase that adds no members of its own.
 */
package com.app.ui;

import com.shared.core.app.ClassLocatorBase;

public class ClassLocator extends ClassLocatorBase {
}
