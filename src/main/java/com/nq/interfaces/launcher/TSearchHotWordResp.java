/*
 * Carries a search hot word result through plain getters and setters.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

import java.util.List;

public class TSearchHotWordResp
{
  @Index(1)
  public List<String> hotWords;
  @Index(3)
  public long lastUpdateTime;
  @Index(2)
  public int searchBoxType;

  public List<String> getHotWords()
  {
    return this.hotWords;
  }

  public long getLastUpdateTime()
  {
    return this.lastUpdateTime;
  }

  public int getSearchBoxType()
  {
    return this.searchBoxType;
  }

  public void setHotWords(List<String> hotWords)
  {
    this.hotWords = hotWords;
  }

  public void setLastUpdateTime(long lastUpdateTime)
  {
    this.lastUpdateTime = lastUpdateTime;
  }

  public void setSearchBoxType(int searchBoxType)
  {
    this.searchBoxType = searchBoxType;
  }
}
