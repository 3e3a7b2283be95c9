/*
 * A checked exception type built on Thrift's TException that adds no fields or methods.
 */
package com.nq.interfaces.launcher;

import org.apache.thrift.TException;

public class TLauncherException extends TException
{
}
