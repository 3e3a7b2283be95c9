/*
 * Runs as a primary request. process builds a TNewVersionReq from the running client's package
 * name, version code and channel, calls getNewVersion, and copies the answer into a Bundle for the
 * listener. Any exception on that path goes to onError, which calls listener.onErr.
 */
package com.melrelix.livesdk.modules.update.network;

import android.content.Context;
import android.os.Bundle;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ClientInfo;
import com.melrelix.livesdk.commons.info.ClientInfoFactory;
import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.net.AbstractPrimaryRequest;
import com.melrelix.livesdk.commons.net.BundleListener;
import com.melrelix.livesdk.commons.thrift.ThriftClientFactory;
import com.melrelix.livesdk.utils.StorageUtils;
import com.nq.interfaces.launcher.TNewVersionReq;
import com.nq.interfaces.launcher.TNewVersionResp;

import java.io.File;

/**
 * Asks the server for a newer client. The answer's bundle holds needUpdate, title, content and
 * apkpath, the new apk's local path when it has been downloaded already (else "").
 */
public class UpdateProtocol extends AbstractPrimaryRequest {

	private BundleListener listener;

	public UpdateProtocol(BundleListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getType() {
		return 9;
	}

	@Override
	protected void process() {
		try {
			ClientInfo client = ClientInfoFactory.getClientInfo();
			TNewVersionReq req = new TNewVersionReq();
			req.packageName = client.getPackageName();
			req.versionCode = client.getVersionCode();
			req.channel = client.getChannel();
			TNewVersionResp resp = ThriftClientFactory.getLauncherClient(getProtocol())
					.getNewVersion(getUserInfo(), req);
			Bundle result = new Bundle();
			result.putBoolean("needUpdate", resp.needUpdate);
			result.putString("title", resp.title);
			result.putString("content", resp.content);
			// The file name is the server's version code plus .apk; for example, 57 gives 57.apk
			// in the update directory. Only the file's existence is checked, not its size or
			// contents.
			File apk = new File(getApkDir(AppContext.getContext()), resp.versionCode + ".apk");
			// An empty string, not null, tells the listener there is no file yet.
			result.putString("apkpath", apk.exists() ? apk.getAbsolutePath() : "");
			// onResult runs inside the try, so an exception thrown by the listener itself also
			// leads to onErr after the result was delivered.
			listener.onResult(result);
		} catch (Exception e) {
			Logger.error(e);
			onError();
		}
	}

	static File getApkDir(Context context) {
		// Prefers the SD card path and falls back to internal storage only when that path is null.
		String base = StorageUtils.getSDCardPath(context);
		if (base == null) {
			base = StorageUtils.getInternalStoragePath(context);
		}
		return new File(base + "/LiveStore/update/");
	}

	@Override
	protected void onError() {
		listener.onErr();
	}
}
