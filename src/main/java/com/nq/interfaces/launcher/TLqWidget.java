/*
 * Seven Index-numbered public fields and no methods. The temperature string is kept beside its own
 * unit string, and forecasts holds TLqWidgetForecast entries, null until assigned.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

/**
 * One city's weather widget: the current weather and its forecast days.
 */
public class TLqWidget
{
  @Index(1)
  public String cityId;
  @Index(2)
  public String cityName;
  @Index(3)
  public int icon;
  @Index(4)
  public String text;
  @Index(5)
  public String temperature;
  @Index(6)
  public String temperatureUnit;
  @Index(7)
  public List<TLqWidgetForecast> forecasts;
}
