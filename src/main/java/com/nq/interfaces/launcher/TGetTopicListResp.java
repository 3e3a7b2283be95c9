/*
 * No members are declared; an instance tells callers only its type.
 */
package com.nq.interfaces.launcher;

public class TGetTopicListResp
{
}
