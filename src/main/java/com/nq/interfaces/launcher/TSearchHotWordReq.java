/*
 * A single Index-numbered long and nothing else; an unset value reads 0.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

/**
 * Asks for the hot words changed since lastUpdateTime.
 */
public class TSearchHotWordReq
{
  @Index(1)
  public long lastUpdateTime;
}
