package com.melrelix.livesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ServerInfo;
import com.melrelix.livesdk.commons.net.ConnectionPool;
import com.melrelix.livesdk.commons.net.BundleListener;
import com.melrelix.livesdk.modules.search.HotwordListener;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.model.CityInfo;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.nq.interfaces.launcher.TLqWidget;
import com.nq.interfaces.launcher.TLqWidgetForecast;
import com.nq.interfaces.launcher.TNewVersionResp;
import com.nq.interfaces.launcher.stub.LauncherServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * LauncherSDK's jobs against the stand-in server on 127.0.0.1: its calls go through the connection
 * pool (TLS, with the BKS trust store in the files dir) and thrift. The SDK needs no more of the
 * app than a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LauncherSDKTest {

    private LauncherServer server;
    private LauncherSDK sdk;
    /** What the callbacks got, in order; an error is the string "err". */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(10);

    @Before
    public void setUp() throws Exception {
        // BKS stores need BouncyCastle, which Android has and the JVM lacks
        if (Security.getProvider("BC") == null) {
            // The check above keeps later tests in the same JVM from registering BouncyCastle a
            // second time.
            Security.addProvider(new BouncyCastleProvider());
        }
        Application app = RuntimeEnvironment.getApplication();
        sdk = LauncherSDK.getInstance(app);
        // the connection pool reads the host setting and ServerInfo's port once, when first used
        LiveSdkSettings.getInstance(app).putString("primary_host", "127.0.0.1");
        server = new LauncherServer();
        File trust = new File(AppContext.getContext().getFilesDir(), "truststore.bks");
        // mkdirs creates the files dir if it is missing; when the dir already exists mkdirs
        // returns false, and that result is ignored.
        trust.getParentFile().mkdirs();
        // The trust store is written before any test starts the server, so it is in place before
        // the SDK's first TLS connection.
        server.exportTrustStore(trust, "BKS");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Stopping must come first: with the server still up, acquire would keep opening new
        // connections and the loop below would never end.
        server.stop();
        // A request gives its connection back to the pool just after its callback: wait for that,
        // then close the pool's connections to the stopped server until it has none and tries to
        // connect anew.
        Thread.sleep(200);
        try {
            while (true) {
                // Each pass takes one pooled connection and closes it instead of giving it back.
                // Once none is left, acquire tries to connect, fails with a RuntimeException, and
                // that ends the loop.
                ConnectionPool.getPrimary().acquire().close();
            }
        } catch (RuntimeException e) {
            // nothing listens any more
        }
    }

    private Object answer() throws InterruptedException {
        // Waits at most 30 seconds; a timeout fails with "no answer" instead of returning null, so
        // callers can cast the result directly.
        Object answer = answers.poll(30, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    private final WeatherCallback weatherCallback = new WeatherCallback() {
        @Override
        public void getWeatherSucc(WeatherInfo info) {
            answers.add(info);
        }

        @Override
        public void onErr() {
            answers.add("err");
        }
    };

    /**
     * Builds a city with fixed current weather (icon 3, text Cloudy, temperature 21) plus `days`
     * forecast entries; minTemp is never set, so it stays null.
     */
    private static TLqWidget city(String id, String name, int days) {
        TLqWidget city = new TLqWidget();
        city.cityId = id;
        city.cityName = name;
        city.icon = 3;
        city.text = "Cloudy";
        city.temperature = "21";
        city.temperatureUnit = "℃";
        city.forecasts = new ArrayList<TLqWidgetForecast>();
        for (int i = 0; i < days; i++) {
            TLqWidgetForecast day = new TLqWidgetForecast();
            // Entry i gets day of month 15 + i, icon i and max temperature 20 + i; with at most 7
            // days, the days run from 15 to 21.
            day.date = "2026-12-" + (15 + i);
            day.icon = i;
            day.maxTemp = String.valueOf(20 + i);
            day.tempUnit = "℃";
            city.forecasts.add(day);
        }
        return city;
    }

    @Test
    public void fetchesTheWeatherOfACityFromTheServer() throws Exception {
        server.putWeather(city("101010100", "Beijing", 7));
        server.putWeather(city("101020100", "Shanghai", 7));
        // Both cities are stored before start, so the answer shows the server picked Shanghai by
        // id rather than returning the first city.
        server.start(ServerInfo.primaryPort);

        // With seven entries on the server, the 5 and 1 here leave five entries starting at entry
        // 1, which are the 16th to the 20th.
        sdk.fetchCityWeather("101020100", "en", 5, 1, weatherCallback);

        WeatherInfo weather = (WeatherInfo) answer();
        assertEquals("Shanghai", weather.getCity().getName());
        assertEquals("101020100", weather.getCity().getId());
        assertEquals("21", weather.getCurrentWeather().getTemperature());
        assertEquals(3, weather.getCurrentWeather().getIcon());
        // five days from the second one
        assertEquals(5, weather.getForecastList().size());
        // The first entry returned was built with i = 1: day 16, max 21 and icon 1.
        assertEquals(16, weather.getForecastList().get(0).getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals("21", weather.getForecastList().get(0).getMaxTemp());
        assertEquals(1, weather.getForecastList().get(0).getIcon().getIconCode());
    }

    @Test
    public void reportsAnErrorWhenTheServerCantBeReached() throws Exception {
        // the server isn't started: nothing listens at its port
        sdk.fetchCityWeather("101010100", "en", 5, 0, weatherCallback);

        // The failure reaches onErr once. The one-second poll after it shows that no second answer
        // follows, such as a late success or a repeated error.
        assertEquals("err", answer());
        assertNull(answers.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void reportsAnErrorForACityTheServerDoesntKnow() throws Exception {
        server.putWeather(city("101010100", "Beijing", 7));
        server.start(ServerInfo.primaryPort);

        // Only Beijing is stored, so id 999 matches nothing and the failure arrives as err rather
        // than as a WeatherInfo.
        sdk.fetchCityWeather("999", "en", 5, 0, weatherCallback);

        assertEquals("err", answer());
    }

    @Test
    public void searchesTheBundledCitiesOfALanguage() {
        // No server is started, so the search answers from the cities bundled for the language;
        // SHANG finding Shanghai shows the match ignores case.
        sdk.searchCity("SHANG", "en", new CityListCallback() {
            @Override
            public void getCitySucc(List<CityInfo> list) {
                answers.addAll(list);
            }

            @Override
            public void onErr() {
                answers.add("err");
            }
        });

        // poll without a timeout reads at once, so this test relies on searchCity calling back
        // before it returns; a later callback would leave poll null, and getName would throw.
        CityInfo city = (CityInfo) answers.poll();
        assertEquals("Shanghai", city.getName());
        assertEquals("101020100", city.getId());
        assertTrue(answers.isEmpty());
        // A language with no bundled list gives null, not an empty list.
        assertNull(sdk.getCityList("xx"));
    }

    @Test
    public void checksForANewerClient() throws Exception {
        TNewVersionResp version = new TNewVersionResp();
        version.versionCode = 1000;
        version.title = "New";
        version.content = "Faster";
        server.setNewVersion(version);
        server.start(ServerInfo.primaryPort);

        sdk.checkUpdate(new BundleListener() {
            @Override
            public void onResult(Bundle result) {
                answers.add(result);
            }

            @Override
            public void onErr() {
                answers.add("err");
            }
        });

        Bundle result = (Bundle) answer();
        // needUpdate comes back true although the response handed to the server left it false, so
        // the bundle's value is not a plain copy of that field.
        assertTrue(result.getBoolean("needUpdate"));
        assertEquals("New", result.getString("title"));
        assertEquals("Faster", result.getString("content"));
        // not downloaded yet
        assertEquals("", result.getString("apkpath"));
    }

    @Test
    public void refreshesHotWordsOnlyWhenTheyChanged() throws Exception {
        server.setHotWords(Arrays.asList("weather", "games"), 5000L);
        server.start(ServerInfo.primaryPort);
        // Resetting hotword_time to 0 keeps a time saved by an earlier test from affecting this
        // one; 0 is before the server's 5000, so the first refresh gets the words.
        LiveSdkSettings.getInstance(AppContext.getContext()).putLong("hotword_time", 0);
        sdk.setSearchCallback(new HotwordListener() {
            @Override
            public void onGetHotwords(String[] hotwords) {
                answers.add(hotwords);
            }

            @Override
            public void onErr() {
                answers.add("err");
            }
        });

        sdk.refreshHotWords();
        assertArrayEquals(new String[] { "weather", "games" }, (String[]) answer());
        // unchanged: the server sends none, the SDK hands the words it kept
        sdk.refreshHotWords();
        assertArrayEquals(new String[] { "weather", "games" }, (String[]) answer());
        // Clearing the listener leaves the SDK holding nothing that points at this test's queue
        // after it ends.
        sdk.setSearchCallback(null);
    }

    @Test
    public void uploadsEachReportOnce() throws Exception {
        server.start(ServerInfo.primaryPort);

        // Sends one report with resource id res-1 and scene home; the other arguments are passed
        // as they are.
        sdk.reportAction(0, "2704", "res-1", 0, "home");
        sdk.flushPendingEvents();
        // The second flush must not send the report again, which the count of one below checks.
        sdk.flushPendingEvents();

        long end = System.currentTimeMillis() + 30000;
        while (server.getActions().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra half second gives a duplicate upload time to arrive; without it, a late second
        // copy would go unnoticed.
        Thread.sleep(500);
        assertEquals(1, server.getActions().size());
        assertEquals("res-1", server.getActions().get(0).resourceId);
        assertEquals("home", server.getActions().get(0).scene);
        assertFalse(server.getActions().get(0).time == 0);
    }
}
