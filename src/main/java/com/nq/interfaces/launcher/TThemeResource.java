/*
 * Holds thirteen Index-numbered public fields for one theme: id, name, author, version, source,
 * size, download count, icon, daily icon, a picture list, a download URL and two points ints. The
 * getters only return the fields, and there are no setters, so writers assign the public fields
 * directly. getPicture hands back the stored list itself, so changes made through it alter this
 * object.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

public class TThemeResource
{
  @Index(1)
  public String resourceId;
  @Index(2)
  public String name;
  @Index(3)
  public String author;
  @Index(4)
  public String version;
  @Index(5)
  public String source;
  @Index(6)
  public long size;
  @Index(7)
  public long downloadNum;
  @Index(8)
  public String icon;
  @Index(9)
  public List<String> picture;
  @Index(10)
  public String downloadUrl;
  @Index(11)
  public String dailyIcon;
  /**
   * consumePoints and pointsFlag are plain ints with no range check here; when unset, both read 0.
   */
  @Index(12)
  public int consumePoints;
  @Index(13)
  public int pointsFlag;

  public String getResourceId()
  {
    return this.resourceId;
  }

  public String getName()
  {
    return this.name;
  }

  public String getAuthor()
  {
    return this.author;
  }

  public String getVersion()
  {
    return this.version;
  }

  public String getSource()
  {
    return this.source;
  }

  public long getSize()
  {
    return this.size;
  }

  public long getDownloadNum()
  {
    return this.downloadNum;
  }

  public String getIcon()
  {
    return this.icon;
  }

  public List<String> getPicture()
  {
    return this.picture;
  }

  public String getDownloadUrl()
  {
    return this.downloadUrl;
  }

  public String getDailyIcon()
  {
    return this.dailyIcon;
  }

  public int getConsumePoints()
  {
    return this.consumePoints;
  }

  public int getPointsFlag()
  {
    return this.pointsFlag;
  }
}
