/*
 * Builds a LockerEngine from a TLockerEngine by copying its fields and, when a download URL
 * exists, choosing a local APK path under LiveStore/lib by engine type.
 */
package com.melrelix.livesdk.modules.locker.model;

import android.content.Context;
import android.text.TextUtils;

import com.nq.interfaces.launcher.TLockerEngine;
import com.melrelix.livesdk.utils.StorageUtils;
import com.melrelix.livesdk.utils.StringUtils;

public class LockerEngineFactory {
    public static LockerEngine createLockerEngine(Context ctx, TLockerEngine tLocker) {
        // Returned as null when tLocker is null, so callers must check the result.
        LockerEngine lockerEngine = null;
        if (tLocker != null) {
            lockerEngine = new LockerEngine();
            
            lockerEngine.setType(tLocker.getType());
            lockerEngine.setVersion(tLocker.getVersion());
            lockerEngine.setVersionName(StringUtils.nullToEmpty(tLocker.getVersionName()));
            lockerEngine.setSize(tLocker.getSize());
            // fall back to internal storage when no SD card path is available
            String dir = StorageUtils.getSDCardPath(ctx);
            if(dir == null) {
                dir = StorageUtils.getInternalStoragePath(ctx);
            }
            // The local path is set only when a download URL is present; otherwise it is not set
            // here.
            if(!TextUtils.isEmpty(tLocker.getDownUrl())){
                String storageDir = dir+ "/LiveStore/lib/"; 
                String storageFileName = null;
                // engine type 0 is the Ld engine, type 1 the Lf engine
                if(lockerEngine.getType() == 0){
                    storageFileName = "LdLockerEngine.apk";
                }else if(lockerEngine.getType() == 1){
                    storageFileName ="LfLockerEngine.apk";
                }
                // For a type other than 0 or 1 the file name stays null, and concatenation gives a
                // path ending in "null", e.g. type 2 yields dir/LiveStore/lib/null.
                lockerEngine.setLocalPath(storageDir+storageFileName);
            }
            // The URL and MD5 are copied even when the URL is empty, unlike the local path.
            lockerEngine.setDownUrl(tLocker.getDownUrl());
            lockerEngine.setMd5(tLocker.getMd5());
        }
        return lockerEngine;
    }
}
