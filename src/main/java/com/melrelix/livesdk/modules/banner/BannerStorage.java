/*
 * Persists each plate's banner list as a Java-serialized file in the app's files directory and
 * reads it back. A lazily created singleton holds the application context. Save and load are
 * synchronized on that one instance, so through this class a load never overlaps a save.
 */
package com.melrelix.livesdk.modules.banner;

import android.content.Context;

import com.melrelix.livesdk.commons.log.NqLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each plate's banners in a file of the app's files dir.
 */
public class BannerStorage {

	private static BannerStorage instance;
	private Context context;

	private BannerStorage(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized BannerStorage getInstance(Context context) {
		if (instance == null) {
			instance = new BannerStorage(context);
		}
		return instance;
	}

	private File file(int plate) {
		// Plate 3 maps to banners_3; a negative plate gives a name such as banners_-1.
		return new File(context.getFilesDir(), "banners_" + plate);
	}

	public synchronized void save(ArrayList<Banner> banners, int plate) {
		// Replaces any earlier file for the plate. A failure is only logged, and the caller is not
		// told.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(plate)))) {
			out.writeObject(banners);
		} catch (Exception e) {
			NqLog.error(e);
		}
	}

	/**
	 * The plate's saved banners; none saved (or unreadable) gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<Banner> load(int plate) {
		File file = file(plate);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (List<Banner>) in.readObject();
			} catch (Exception e) {
				NqLog.error(e);
			}
		}
		return new ArrayList<Banner>();
	}
}
