package com.milarix.uiengine.utils;

/**
 * RunTimeException的扩展
 * 
 */
@SuppressWarnings("serial")
public final class UIException extends RuntimeException
{
    /**
     * 默认创建的类
     */
    public UIException()
    {
        // Both message and cause stay null.
        super();
    }

    /**
     * 对于自己定义msg的类
     * 
     * @param msg 扩展的message
     */
    public UIException(String msg)
    {
        // Carries only a message, as in "Invalid path" from FileResolver.
        super(msg);
    }

    /**
     * 对于自己定义的msg的类型
     *
     * @param msg   扩展的meaagae
     * @param cause 异常类型
     */
    public UIException(String msg, Throwable cause)
    {
        // Keeps the original throwable as the cause.
        super(msg, cause);
    }
}
