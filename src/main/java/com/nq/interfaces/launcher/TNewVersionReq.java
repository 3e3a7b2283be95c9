/*
 * Three Index-numbered fields, packageName, versionCode and channel, with no methods at all.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

public class TNewVersionReq
{
  @Index(1)
  public String packageName;
  @Index(2)
  public int versionCode;
  @Index(3)
  public String channel;
}
