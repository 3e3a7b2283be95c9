package com.milarix.uiengine.utils;

/**
 * 资源文件加载的接口类。
 */
public interface ResourceLoader
{
    /**
     * 从fileName文件中加载资源文件
     *
     * @param fileName 文件名称
     *
     * @return 字节型数组
     */
    public byte[] load(String fileName);
}
