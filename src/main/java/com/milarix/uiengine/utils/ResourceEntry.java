/*
 * Pairs a ResourceLoader with a file name. Every loadBytes call asks the loader again, and the
 * bytes are not cached.
 */
package com.milarix.uiengine.utils;

/**
 * 从ResourceLoader 类中获取资源文件
 */
public class ResourceEntry
{
    protected ResourceLoader loader;
    protected String fileName;

    public ResourceEntry(ResourceLoader loader, String fileName)
    {
        this.loader = loader;
        this.fileName = fileName;
    }

    /**
     * 获取ResourceLoader类成员
     *
     * @return ResourceLoader类
     */
    public ResourceLoader getLoader()
    {
        return loader;
    }

    /**
     * 获取fileName成员
     *
     * @return fileName成员
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * 加载资源文件
     *
     * @return 字节型数组
     */
    public byte[] loadBytes()
    {
        return loader.load(fileName);
    }
}
