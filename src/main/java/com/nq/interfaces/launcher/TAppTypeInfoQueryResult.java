/*
 * Result holding only a list of TAppTypeInfo records, tagged @Index 1.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

public class TAppTypeInfoQueryResult
{
  @Index(1)
  public List<TAppTypeInfo> appTypeInfos;
}
