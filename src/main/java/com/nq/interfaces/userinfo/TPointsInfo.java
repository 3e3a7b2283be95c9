/*
 * Declares an empty type: no state, no methods, no annotations.
 */
package com.nq.interfaces.userinfo;

public class TPointsInfo
{
}
