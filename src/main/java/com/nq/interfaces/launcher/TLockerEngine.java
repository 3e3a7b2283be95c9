/*
 * Six public fields carry Index numbers 1 to 6, in declaration order. The getters only return the
 * fields, and there are no setters, so writers assign the public fields directly. Unset strings
 * read null and unset numbers read 0.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

public class TLockerEngine
{
  @Index(1)
  public int type;
  @Index(2)
  public int version;
  @Index(3)
  public String versionName;
  @Index(4)
  public long size;
  @Index(5)
  public String downUrl;
  @Index(6)
  public String md5;

  public int getType()
  {
    return this.type;
  }

  public int getVersion()
  {
    return this.version;
  }

  public String getVersionName()
  {
    return this.versionName;
  }

  public long getSize()
  {
    return this.size;
  }

  public String getDownUrl()
  {
    return this.downUrl;
  }

  public String getMd5()
  {
    return this.md5;
  }
}
