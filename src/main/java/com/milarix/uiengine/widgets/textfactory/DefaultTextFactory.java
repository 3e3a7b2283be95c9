package com.milarix.uiengine.widgets.textfactory;

/**
 * The text factory that labels use when none is given.
 */
public class DefaultTextFactory extends TextFactory {
}
