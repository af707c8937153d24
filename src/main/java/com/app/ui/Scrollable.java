/*
 * Lets a screen ask its activity to scroll its content to the top.
 */
package com.app.ui;

public interface Scrollable
{
  void goTop();
}
