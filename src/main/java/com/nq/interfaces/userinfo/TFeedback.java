/*
 * One Index-numbered content string, with no length or null check here.
 */
package com.nq.interfaces.userinfo;

import com.nq.thriftcommon.annotaion.Index;

/**
 * A user's feedback: the text they wrote.
 */
public class TFeedback
{
  @Index(1)
  public String content;
}
