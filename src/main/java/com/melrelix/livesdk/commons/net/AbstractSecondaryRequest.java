/*
 * Request base whose getPool hook returns the secondary ConnectionPool singleton.
 */
package com.melrelix.livesdk.commons.net;

public abstract class AbstractSecondaryRequest extends AbstractRequest
{
    @Override
    protected ConnectionPool getPool()
    {
        return ConnectionPool.getSecondary();
    }
}
