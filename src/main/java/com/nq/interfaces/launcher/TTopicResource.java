/*
 * Groups a list of TThemeResource entries under a topic id, a name, three image strings and a long
 * lastPublishTime. Only resourceId and name have getters; the other five fields are read directly.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

public class TTopicResource
{
  @Index(1)
  public String resourceId;
  @Index(2)
  public String name;
  @Index(3)
  public String icon;
  @Index(4)
  public String dailyIcon;
  @Index(5)
  public String picture;
  @Index(6)
  public long lastPublishTime;
  @Index(7)
  public List<TThemeResource> themes;

  public String getResourceId()
  {
    return this.resourceId;
  }

  public String getName()
  {
    return this.name;
  }
}
