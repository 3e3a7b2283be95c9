/*
 * Holds one public String at Index 1 and declares nothing else.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * The result of a registration: the uid that the server gives the client.
 */
public class TActiveResult
{
  @Index(1)
  public String uid;
}
