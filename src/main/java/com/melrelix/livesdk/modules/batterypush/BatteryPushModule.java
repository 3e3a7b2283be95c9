/*
 * Registers a battery-state receiver when the module starts, but only in processes that
 * ProcessChecker accepts. getInstance builds one shared module lazily, and start then uses its
 * stored context to register the receiver.
 */
package com.melrelix.livesdk.modules.batterypush;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrelix.livesdk.commons.info.ProcessChecker;
import com.melrelix.livesdk.commons.log.LogFactory;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.moduleframework.AbsModule;
import com.melrelix.livesdk.utils.ProcessUtils;

public class BatteryPushModule extends AbsModule {

    private static final Logger logger = LogFactory.getLogger("BatteryPush");

    PowerConnectionReceiver powerReceiver = new PowerConnectionReceiver();

    private Context context;

    private static BatteryPushModule instance;

    /**
     * Synchronized so that concurrent first calls create only one instance; the first caller's
     * context is kept, and any context passed later is ignored.
     */
    public static synchronized BatteryPushModule getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryPushModule(context);
        }
        return instance;
    }

    public BatteryPushModule(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // The process name is only logged here; the registration decision comes from
        // ProcessChecker.
        String processName = ProcessUtils.getProcessName(context);
        logger.info("ProcessName= " + processName);

        // 只在符合条件的进程中注册
        if (ProcessChecker.isValidProcess(context)) {
            logger.info("init context");
            // 只注册电池的状态改变消息
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The broadcast is sticky, so the current battery intent returned here is discarded.
            context.registerReceiver(powerReceiver, ifilter);
        }
    }

}
