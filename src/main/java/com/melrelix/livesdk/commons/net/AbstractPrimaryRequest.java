/*
 * Request base whose getPool hook returns the primary ConnectionPool singleton.
 */
package com.melrelix.livesdk.commons.net;

public abstract class AbstractPrimaryRequest extends AbstractRequest
{

    @Override
    protected ConnectionPool getPool()
    {
        return ConnectionPool.getPrimary();
    }
}
