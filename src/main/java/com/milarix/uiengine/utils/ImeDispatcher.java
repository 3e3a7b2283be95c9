/*
 * Routes IME input to a single ImeListener. attach replaces the current listener only if the
 * current one agrees to detach and the new one agrees to attach. The field is cleared before the
 * old listener's onDetachedFromIME runs. insertText, deleteBackward and queryContentText forward
 * to the current listener and do nothing when there is none.
 */
package com.milarix.uiengine.utils;

/**
 * UI引擎中的输入词派发者。
 * 同时只能有一个{@link ImeListener}监听者
 *
 * @see ImeListener
 */
public final class ImeDispatcher
{
    private static ImeDispatcher instance;

    private ImeListener currentListener;

    /**
     * 获取输入词派发者(单例模式)。
     *
     * @return 输入词派发者。
     */
    public static ImeDispatcher getInstance()
    {
        if (ImeDispatcher.instance == null)
        {
            ImeDispatcher.instance = new ImeDispatcher();
        }

        return ImeDispatcher.instance;
    }

    /**
     * Resets the input dispatcher.
     */
    public static void reset()
    {
        if (ImeDispatcher.instance != null)
        {
            ImeDispatcher.instance.currentListener = null;
            // The listener is dropped without an onDetachedFromIME callback.
            ImeDispatcher.instance = null;
        }
    }

    /**
     * 把输入词监听者注册到输入词派发器上。
     *
     * @param listener 输入词监听者。
     */
    public boolean attach(ImeListener listener)
    {
        // Returns false for a null listener or a refused swap.
        boolean result = false;

        if (listener != null)
        {
            if (currentListener != null)
            {
                if (currentListener.canDetachFromIME() && listener.canAttachToIME())
                {
                    final ImeListener oldListener = currentListener;
                    // Clearing the field before the callback means a detach(old) made from inside
                    // onDetachedFromIME finds no match and returns false.
                    currentListener = null;
                    oldListener.onDetachedFromIME();
                }
                else
                {
                    return result;
                }
            }
            else if (!listener.canAttachToIME())
            {
                return result;
            }

            // Attaching the listener that is already current still runs its onDetachedFromIME and
            // then its onAttachedToIME.
            currentListener = listener;
            currentListener.onAttachedToIME();

            result = true;
        }

        return result;
    }

    /**
     * 反注册输入词监听者。
     *
     * @param listener 输入词监听者。
     */
    public boolean detach(ImeListener listener)
    {
        boolean result = false;

        // Matches by identity, so only the exact current instance can detach.
        if (listener != null && listener == currentListener)
        {
            currentListener = null;
            listener.onDetachedFromIME();

            result = true;
        }

        return result;
    }

    /**
     * 插入文字到监听者。
     *
     * @param text 对应文字
     */
    public void insertText(String text)
    {
        // Null or empty text is ignored.
        if (currentListener != null && text != null && text.length() > 0)
        {
            currentListener.onInsertText(text);
        }
    }

    /**
     * 调用监听者删除操作。
     */
    public void deleteBackward()
    {
        if (currentListener != null)
        {
            currentListener.onDeleteBackward();
        }
    }

    /**
     * 获取当前监听者的内容。
     *
     * @return 当前监听者的内容。
     */
    public String queryContentText()
    {
        String contentText = null;

        if (currentListener != null)
        {
            contentText = currentListener.onQueryContentText();
        }

        // Never returns null; it returns "" when there is no listener or the listener returns
        // null.
        return contentText != null ? new String(contentText) : new String("");
    }
}
