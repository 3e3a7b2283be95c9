/*
 * Loads the bundled raw citylist resource once into a static map from language code to the cities
 * listed under it, and answers lookups from that map. getCities starts the synchronized load on
 * first use, so callers need not call loadCities first.
 */
package com.melrelix.livesdk.modules.weather;

import android.content.Context;

import com.melrelix.livesdk.commons.log.Logger;
import com.melrelix.livesdk.commons.log.LogFactory;
import com.melrelix.livesdk.modules.weather.model.CityInfo;
import com.melrelix.livesdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityRepository {

	private static final Logger LOG = LogFactory.getLogger("Weather");
	private static Map<String, List<CityInfo>> cityCache;
	
	/**
	 * The map is assigned before reading begins. A read error therefore leaves whatever was parsed
	 * so far, and later calls do not retry.
	 */
	public synchronized static void loadCities(Context context) {
		if (cityCache == null) {
			cityCache = new HashMap<String, List<CityInfo>>();
			BufferedReader reader = null;
			try {
				InputStream stream = context.getResources().openRawResource(ResourceUtils.getResourceId(context, "raw", "citylist"));
				reader = new BufferedReader(new InputStreamReader(stream));
				String str;
				
				while ((str = reader.readLine()) != null) {
					//there are three elements in each line
					String[] cityDetail = str.split(",");
					CityInfo city = new CityInfo();
					city.setId(cityDetail[0]);
					city.setName(cityDetail[2]);
					
					String lang = cityDetail[1];
					if (!cityCache.containsKey(lang)) {
						cityCache.put(lang, new ArrayList<CityInfo>());
					}
					cityCache.get(lang).add(city);
				}
			} catch (IOException e) {
				LOG.error(e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						LOG.error(e);
					}
				}
			}
		}
	}

	public static List<CityInfo> getCities(Context context, String lang) {
		if (cityCache == null) {
			loadCities(context);
		}
		// Returns null for a language that is absent from the file.
		return cityCache.get(lang);
	}
}
