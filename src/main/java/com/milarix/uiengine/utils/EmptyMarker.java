package com.milarix.uiengine.utils;

/**
 * 空标记类
 */
public class EmptyMarker
{
}
