/*
 * Twelve Index-numbered public fields for one wallpaper: id, name, an int type, author, version,
 * source, size, download count, and four image strings (icon, picture, previewPicture and
 * dailyIcon). Unlike in TThemeResource, picture here is a single string, not a list. The getters
 * only return fields, and there are no setters, so writers assign the public fields directly.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;

public class TWallpaperResource
{
  @Index(1)
  public String resourceId;
  @Index(2)
  public String name;
  @Index(3)
  public int type;
  @Index(4)
  public String author;
  @Index(5)
  public String version;
  @Index(6)
  public String source;
  @Index(7)
  public long size;
  @Index(8)
  public long downloadNum;
  @Index(9)
  public String icon;
  @Index(10)
  public String picture;
  @Index(11)
  public String previewPicture;
  @Index(12)
  public String dailyIcon;

  public String getResourceId()
  {
    return this.resourceId;
  }

  public String getName()
  {
    return this.name;
  }

  public int getType()
  {
    return this.type;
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

  public String getPicture()
  {
    return this.picture;
  }

  public String getPreviewPicture()
  {
    return this.previewPicture;
  }

  public String getDailyIcon()
  {
    return this.dailyIcon;
  }
}
