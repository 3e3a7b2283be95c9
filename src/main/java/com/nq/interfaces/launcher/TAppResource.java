/*
 * Data record of one app resource: 25 public fields, each tagged with an @Index number from 1 to
 * 25 in declaration order, and one getter per field that returns it unchanged. Nothing is checked
 * or converted, so fields may hold null or zero. Code may assign the public fields directly, and
 * the getters read the same values.
 */
package com.nq.interfaces.launcher;

import com.nq.thriftcommon.annotaion.Index;
import java.util.List;

public class TAppResource
{
  @Index(1)
  public String resourceId;
  @Index(2)
  public String name;
  @Index(3)
  public String packageName;
  @Index(4)
  public String description;
  @Index(5)
  public String developers;
  @Index(6)
  public String version;
  @Index(7)
  public long updateTime;
  @Index(8)
  public long size;
  @Index(9)
  public String classification1;
  @Index(10)
  public String classification2;
  @Index(11)
  public String icon;
  @Index(12)
  public String image;
  /**
   * The list is held and returned by reference, so getPicture gives callers the stored list, and
   * changes made through it show in this object.
   */
  @Index(13)
  public List<String> picture;
  @Index(14)
  public long downloadNum;
  @Index(15)
  public int clickActionType;
  @Index(16)
  public int downActionType;
  @Index(17)
  public String linkUrl;
  /**
   * score is the only floating-point field; the counts and times are long, and the action and type
   * codes are int.
   */
  @Index(18)
  public double score;
  @Index(19)
  public int type;
  @Index(20)
  public int rewardPoints;
  @Index(21)
  public String trackId;
  @Index(22)
  public String introduction;
  @Index(23)
  public String audio;
  @Index(24)
  public String video;
  /**
   * The index numbers run without a gap from 1 at resourceId to 25 here, each used once.
   */
  @Index(25)
  public int effectId;

  public String getResourceId()
  {
    return this.resourceId;
  }

  public String getName()
  {
    return this.name;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getDevelopers()
  {
    return this.developers;
  }

  public String getVersion()
  {
    return this.version;
  }

  public long getUpdateTime()
  {
    return this.updateTime;
  }

  public long getSize()
  {
    return this.size;
  }

  public String getClassification1()
  {
    return this.classification1;
  }

  public String getClassification2()
  {
    return this.classification2;
  }

  public String getIcon()
  {
    return this.icon;
  }

  public String getImage()
  {
    return this.image;
  }

  public List<String> getPicture()
  {
    return this.picture;
  }

  public long getDownloadNum()
  {
    return this.downloadNum;
  }

  public int getClickActionType()
  {
    return this.clickActionType;
  }

  public int getDownActionType()
  {
    return this.downActionType;
  }

  public String getLinkUrl()
  {
    return this.linkUrl;
  }

  public double getScore()
  {
    return this.score;
  }

  public int getType()
  {
    return this.type;
  }

  public int getRewardPoints()
  {
    return this.rewardPoints;
  }

  public String getTrackId()
  {
    return this.trackId;
  }

  public String getIntroduction()
  {
    return this.introduction;
  }

  public String getAudio()
  {
    return this.audio;
  }

  public String getVideo()
  {
    return this.video;
  }

  public int getEffectId()
  {
    return this.effectId;
  }
}
