/*
 * Supplies the ClientInfo the SDK reads. It first tries a custom class loaded by name, then falls
 * back to DefaultClientInfo, so callers never receive null.
 */
package com.melrelix.livesdk.commons.info;

import com.melrelix.livesdk.commons.log.NqLog;

/**
 * 工程的客户端信息
 * 
 */

public class ClientInfoFactory {

    private static ClientInfo clientInfo;

    public static ClientInfo getClientInfo() {
        // Returns the stored instance when one is set, and otherwise builds one.
        return clientInfo != null ? clientInfo : createClientInfo();
    }

    private static ClientInfo createClientInfo() {
        ClientInfo clientInfo = null;
        try { // 根据方案编写的类名
            // The loaded class needs a public no-argument constructor and must implement
            // ClientInfo; any other failure is logged, and the default is used.
            Class<?> clz = Class.forName("com.melrelix.livesdk.commons.info.e");
            if (clz != null)
                clientInfo = (ClientInfo) clz.newInstance();
        } catch (ClassNotFoundException e1) {
            NqLog.info("CustomClientInfo is not existing");
        } catch (Exception e1) {
            NqLog.error(e1);
        }
        if (clientInfo == null) {
            clientInfo = new DefaultClientInfo();
        }
        return clientInfo;
    }
}
