/*
 * Request holding only a list of package names, tagged @Index 1.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

public class TAppTypeInfoQuery
{
  @Index(1)
  public List<String> packageNames;
}
