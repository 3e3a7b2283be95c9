/*
 * Five Index-numbered client fields: language, editionId, corporationId, a long timestamp and a
 * timezone string. Each has a getter and a setter that return or store the value unchanged.
 * TUserInfo carries this class as its first field. Nothing here checks the values, so null or
 * empty strings and a zero timestamp pass through as given.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

public class TClientInfo
{
  @Index(1)
  public String language;
  @Index(2)
  public String editionId;
  @Index(3)
  public String corporationId;
  @Index(4)
  public long timestamp;
  @Index(5)
  public String timezone;

  public String getLanguage()
  {
    return this.language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public String getEditionId()
  {
    return this.editionId;
  }

  public void setEditionId(String editionId)
  {
    this.editionId = editionId;
  }

  public String getCorporationId()
  {
    return this.corporationId;
  }

  public void setCorporationId(String corporationId)
  {
    this.corporationId = corporationId;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public String getTimezone()
  {
    return this.timezone;
  }

  public void setTimezone(String timezone)
  {
    this.timezone = timezone;
  }
}
