/*
 * Four Index-numbered public fields and no methods; length and offset are plain ints with no check
 * here.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

/**
 * Asks for one city's weather widget: length forecast days from offset.
 */
public class TLqWidgetInfoReq
{
  @Index(1)
  public String cityId;
  @Index(2)
  public String language;
  @Index(3)
  public int length;
  @Index(4)
  public int offset;
}
