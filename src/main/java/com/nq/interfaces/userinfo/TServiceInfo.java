/*
 * Two Index-numbered strings, businessId and uid, each with a getter and a setter that store or
 * return the value unchanged.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

public class TServiceInfo
{
  @Index(1)
  public String businessId;
  @Index(2)
  public String uid;

  public String getBusinessId()
  {
    return this.businessId;
  }

  public void setBusinessId(String businessId)
  {
    this.businessId = businessId;
  }

  public String getUid()
  {
    return this.uid;
  }

  public void setUid(String uid)
  {
    this.uid = uid;
  }
}
