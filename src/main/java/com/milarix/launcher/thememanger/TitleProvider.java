/*
 * A single getter that supplies the text of the page's tab.
 */
package com.milarix.launcher.thememanger;

/**
 * A page of the theme manager that names its tab.
 */
public interface TitleProvider {

	String getTitle();
}
