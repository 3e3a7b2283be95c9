/*
 * Response with the app-list map plus two int fields, empty and recently, tagged @Index 2 and 3;
 * it has no methods.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;
import java.util.Map;

/**
 * classFolderAppList maps an app type id to its recommended apps.
 */
public class TClassFolderAppListResp
{
  @Index(1)
  public Map<Integer, List<TAppResource>> classFolderAppList;
  @Index(2)
  public int empty;
  @Index(3)
  public int recently;
}
