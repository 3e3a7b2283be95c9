/*
 * Five Index-numbered public fields and no methods; maxTemp and minTemp are strings, each read
 * together with tempUnit.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

/**
 * One forecast day of a TLqWidget; date is yyyy-MM-dd.
 */
public class TLqWidgetForecast
{
  @Index(1)
  public String date;
  @Index(2)
  public int icon;
  @Index(3)
  public String maxTemp;
  @Index(4)
  public String minTemp;
  @Index(5)
  public String tempUnit;
}
