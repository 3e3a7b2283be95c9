/*
 * Five Index-numbered public fields with no methods; an unset needUpdate reads false and unset
 * strings read null.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

/**
 * A newer client when needUpdate is set.
 */
public class TNewVersionResp
{
  @Index(1)
  public boolean needUpdate;
  @Index(2)
  public String title;
  @Index(3)
  public String content;
  @Index(4)
  public String downloadUrl;
  @Index(5)
  public int versionCode;
}
