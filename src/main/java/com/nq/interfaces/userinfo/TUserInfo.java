/*
 * Bundles a TClientInfo, a TMobileInfo and a TServiceInfo as its three Index-numbered fields, with
 * plain getters and setters. The setters keep the given references, so later changes to those
 * objects show through here. Any part that is never set stays null.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * Who asks: client, device and service identity, sent with every call.
 */
public class TUserInfo
{
  @Index(1)
  public TClientInfo clientInfo;
  @Index(2)
  public TMobileInfo mobileInfo;
  @Index(3)
  public TServiceInfo serviceInfo;

  public TClientInfo getClientInfo()
  {
    return this.clientInfo;
  }

  public void setClientInfo(TClientInfo clientInfo)
  {
    this.clientInfo = clientInfo;
  }

  public TMobileInfo getMobileInfo()
  {
    return this.mobileInfo;
  }

  public void setMobileInfo(TMobileInfo mobileInfo)
  {
    this.mobileInfo = mobileInfo;
  }

  public TServiceInfo getServiceInfo()
  {
    return this.serviceInfo;
  }

  public void setServiceInfo(TServiceInfo serviceInfo)
  {
    this.serviceInfo = serviceInfo;
  }
}
