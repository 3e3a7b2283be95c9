/*
 * Record for one package: its name, an int code and two classification strings, tagged @Index 1 to
 * 4, with getters that return them unchanged.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

public class TAppTypeInfo
{
  @Index(1)
  public String packageName;
  @Index(2)
  public int code;
  @Index(3)
  public String classification1;
  @Index(4)
  public String classification2;

  public String getPackageName()
  {
    return this.packageName;
  }

  public int getCode()
  {
    return this.code;
  }

  public String getClassification1()
  {
    return this.classification1;
  }

  public String getClassification2()
  {
    return this.classification2;
  }
}
