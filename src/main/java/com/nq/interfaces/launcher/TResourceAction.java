/*
 * Four Index-numbered public fields; the SDK test checks resourceId, scene and a nonzero time on
 * each uploaded report.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

/**
 * A report: what (desc) happened to which resource, where (scene) and when.
 */
public class TResourceAction
{
  @Index(1)
  public String resourceId;
  @Index(2)
  public String desc;
  @Index(3)
  public String scene;
  @Index(4)
  public long time;
}
