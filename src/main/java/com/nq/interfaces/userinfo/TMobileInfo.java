/*
 * Gathers sixteen Index-numbered device and network fields for TUserInfo: platformId, cellId,
 * imsi, imei, mac, OS name and version, deviceName, net, screen width and height, language,
 * country, mcnc, networkCountry and networkMcnc. Only setters are defined, so readers use the
 * public fields. Each setter stores its argument unchanged, so null strings and zero or negative
 * sizes are kept as given.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

public class TMobileInfo
{
  @Index(1)
  public String platformId;
  @Index(2)
  public String cellId;
  @Index(3)
  public String imsi;
  @Index(4)
  public String imei;
  @Index(5)
  public String mac;
  @Index(6)
  public String osName;
  @Index(7)
  public String osVersion;
  @Index(8)
  public String deviceName;
  @Index(9)
  public String net;
  /**
   * deviceWidth and deviceHeight are the only int fields, so an unset screen size reads 0 by 0
   * rather than null like the strings.
   */
  @Index(10)
  public int deviceWidth;
  @Index(11)
  public int deviceHeight;
  @Index(12)
  public String language;
  @Index(13)
  public String country;
  @Index(14)
  public String mcnc;
  @Index(15)
  public String networkCountry;
  @Index(16)
  public String networkMcnc;

  public void setPlatformId(String platformId)
  {
    this.platformId = platformId;
  }

  public void setCellId(String cellId)
  {
    this.cellId = cellId;
  }

  public void setImsi(String imsi)
  {
    this.imsi = imsi;
  }

  public void setImei(String imei)
  {
    this.imei = imei;
  }

  public void setMac(String mac)
  {
    this.mac = mac;
  }

  public void setOsName(String osName)
  {
    this.osName = osName;
  }

  public void setOsVersion(String osVersion)
  {
    this.osVersion = osVersion;
  }

  public void setDeviceName(String deviceName)
  {
    this.deviceName = deviceName;
  }

  public void setNet(String net)
  {
    this.net = net;
  }

  public void setDeviceWidth(int deviceWidth)
  {
    this.deviceWidth = deviceWidth;
  }

  public void setDeviceHeight(int deviceHeight)
  {
    this.deviceHeight = deviceHeight;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public void setCountry(String country)
  {
    this.country = country;
  }

  public void setMcnc(String mcnc)
  {
    this.mcnc = mcnc;
  }

  public void setNetworkCountry(String networkCountry)
  {
    this.networkCountry = networkCountry;
  }

  public void setNetworkMcnc(String networkMcnc)
  {
    this.networkMcnc = networkMcnc;
  }
}
