package com.nq.interfaces.userinfo;

public class TFeedback
{
}
