/*
 * Carries a list of city ids and one language, at Index 1 and 2.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

public class TLqWidgetListReq
{
  @Index(1)
  public List<String> cityIds;
  @Index(2)
  public String language;
}
