/*
 * Two public, non-final static ports, both 8443 by default, so other code may overwrite them
 * before they are read.
 */
package com.melrelix.livesdk.commons.info;

/**
 * The ports of the SDK's two servers; their hosts are settings (StorageUtils.getPrimaryHost and
 * getSecondaryHost). Both are read when ConnectionPool is first used.
 */
public class ServerInfo {

	public static int primaryPort = 8443;

	public static int secondaryPort = 8443;
}
