package com.milarix.uiengine.utils;

/**
 * 输入词监听者
 */
public interface ImeListener
{
	/**
	 * 插入文本
	 *
	 * @param text 文本
	 */
	public void onInsertText(String text);

	/**
	 * 删除文本
	 */
	public void onDeleteBackward();

	/**
	 * query当前使用文本
	 *
	 * @return 当前使用文本
	 */
	public String onQueryContentText();

	/**
	 * 是否能被联接IME
	 *
	 * @return 可以连接与否
	 */
	public boolean canAttachToIME();

	/**
	 * 是否能被断开IME
	 *
	 * @return 可以断开与否
	 */
	public boolean canDetachFromIME();

	/**
	 * 连接IME
	 */
	public void onAttachedToIME();

	/**
	 * 断开IME
	 */
	public void onDetachedFromIME();
}
