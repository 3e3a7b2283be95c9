package com.milarix.lqwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.melrelix.livesdk.commons.AppContext;
import com.melrelix.livesdk.commons.info.ServerInfo;
import com.melrelix.livesdk.commons.net.ConnectionPool;
import com.melrelix.livesdk.modules.search.HotwordListener;
import com.melrelix.livesdk.modules.weather.CityListCallback;
import com.melrelix.livesdk.modules.weather.WeatherCallback;
import com.melrelix.livesdk.modules.weather.WeatherUpdateListener;
import com.melrelix.livesdk.modules.weather.model.CityInfo;
import com.melrelix.livesdk.modules.weather.model.WeatherInfo;
import com.melrelix.livesdk.utils.LiveSdkSettings;
import com.milarix.launcher.sdk.LauncherSdk;
import com.milarix.launcherframework.resources.ResourceManager;
import com.nq.interfaces.launcher.TLqWidget;
import com.nq.interfaces.launcher.TLqWidgetForecast;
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
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The weather and search widgets' calls, as they make them through the launcher's LauncherSdk,
 * through the live SDK to the server stand-in, and what comes back to their listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherWidgetTest {

    private LauncherServer server;
    private Application app;
    /**
     * Capacity 10, first in first out: if getCitySucc delivered more than 10 cities, addAll would
     * throw IllegalStateException once the queue filled.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(10);

    @Before
    public void setUp() throws Exception {
        // BKS, the type exportTrustStore writes below, is BouncyCastle's keystore format, so the
        // provider must be registered first; the check keeps a single registration across tests in
        // the same JVM.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        app = RuntimeEnvironment.getApplication();
        ResourceManager.init(app);
        AppContext.setContext(app);
        LiveSdkSettings.getInstance(app).putString("primary_host", "127.0.0.1");
        server = new LauncherServer();
        File trust = new File(app.getFilesDir(), "truststore.bks");
        // Creates the files directory if it does not exist yet, so exportTrustStore can create its
        // file there.
        trust.getParentFile().mkdirs();
        server.exportTrustStore(trust, "BKS");
    }

    @After
    public void tearDown() throws Exception {
        LauncherSdk.registerSearchCallback(app, null);
        server.stop();
        // as LauncherSDKTest: drop the pool's connections to the stopped server
        Thread.sleep(200);
        try {
            // Closes connections until acquire throws; only a RuntimeException ends the loop, so
            // any other exception or error fails the teardown.
            while (true) {
                ConnectionPool.getPrimary().acquire().close();
            }
        } catch (RuntimeException e) {
            // nothing listens any more
        }
    }

    private Object answer() throws InterruptedException {
        // Waits at most 30 seconds for the next entry; on timeout poll returns null and the test
        // fails with "no answer".
        Object answer = answers.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    /**
     * Uses one temperature for both the current value and the single forecast day's maxTemp. For
     * example, city("101020100", "Shanghai", "12") gives temperature 12, unit ℃ and one forecast
     * with maxTemp 12, so the tests can read it back either way.
     */
    static TLqWidget city(String id, String name, String temperature) {
        TLqWidget city = new TLqWidget();
        city.cityId = id;
        city.cityName = name;
        city.temperature = temperature;
        city.temperatureUnit = "℃";
        city.forecasts = new ArrayList<TLqWidgetForecast>();
        TLqWidgetForecast day = new TLqWidgetForecast();
        day.date = "2026-12-15";
        day.maxTemp = temperature;
        city.forecasts.add(day);
        return city;
    }

    /** The location selector finds the city; the widget fetches its weather, by id and as its city list. */
    @Test
    public void chosenCitysWeatherReachesTheWidget() throws Exception {
        server.putWeather(city("101010100", "Beijing", "3"));
        server.putWeather(city("101020100", "Shanghai", "12"));
        server.start(ServerInfo.primaryPort);

        LauncherSdk.searchCity(app, "shang", new CityListCallback() {
            @Override
            public void getCitySucc(List<CityInfo> list) {
                // Every match is queued, but answer() takes only the first; if a second city
                // matched, the next answer() would return that CityInfo and the cast to
                // WeatherInfo would throw.
                answers.addAll(list);
            }

            @Override
            public void onErr() {
                // An error queues "err", so the cast of the first answer to CityInfo throws
                // ClassCastException rather than failing an assertion.
                answers.add("err");
            }
        });
        CityInfo chosen = (CityInfo) answer();
        assertEquals("Shanghai", chosen.getName());

        // Looks up the string resource named language in the app's own package; getIdentifier
        // gives 0 when there is none, and getString(0) then throws Resources.NotFoundException.
        String language = app.getResources().getString(app.getResources().getIdentifier("language", "string",
                app.getPackageName()));
        LauncherSdk.fetchWeatherById(app, chosen.getId(), language, new WeatherCallback() {
            @Override
            public void getWeatherSucc(WeatherInfo weather) {
                answers.add(weather);
            }

            @Override
            public void onErr() {
                answers.add("err");
            }
        });
        WeatherInfo weather = (WeatherInfo) answer();
        assertEquals("Shanghai", weather.getCity().getName());
        assertEquals("12", weather.getCurrentWeather().getTemperature());

        // The single id goes into a new ArrayList rather than the fixed-size list that
        // Arrays.asList returns.
        LauncherSdk.fetchWeatherForCities(app, new ArrayList<String>(Arrays.asList(chosen.getId())),
                new WeatherUpdateListener() {
                    @Override
                    public void onWeatherUpdate(WeatherInfo weather) {
                        answers.add(weather);
                    }

                    @Override
                    public void onErr() {
                        answers.add("err");
                    }
                });
        weather = (WeatherInfo) answer();
        assertEquals("101020100", weather.getCity().getId());
        assertEquals("12", weather.getForecastList().get(0).getMaxTemp());
    }

    /**
     * Prefixes each answer with who asked: box receiving [weather, games] queues
     * "box:weather,games", and an error queues "box:err".
     */
    private HotwordListener hotwords(final String who) {
        return new HotwordListener() {
            @Override
            public void onGetHotwords(String[] words) {
                answers.add(who + ":" + String.join(",", words));
            }

            @Override
            public void onErr() {
                answers.add(who + ":err");
            }
        };
    }

    /**
     * The search box asks for the hot words; tapping it pauses the widgets and opens the hot-word
     * panel, which asks for them too; tapping the panel's box reloads them after they changed.
     */
    @Test
    public void serversHotWordsReachTheSearchWidgetAndItsPanel() throws Exception {
        server.setHotWords(Arrays.asList("weather", "games"), 5000L);
        server.start(ServerInfo.primaryPort);
        LiveSdkSettings.getInstance(app).putLong("hotword_time", 0);

        LauncherSdk.requestHotwords(app, hotwords("box"));
        assertEquals("box:weather,games", answer());

        LauncherSdk.pauseWidgets(app);
        LauncherSdk.requestHotwords(app, hotwords("panel"));
        assertEquals("panel:weather,games", answer());

        // After the server's words change, reloadWidgets alone brings the next answer, and the
        // assertion expects the panel listener, the one registered last, to receive it.
        server.setHotWords(Arrays.asList("news"), 6000L);
        LauncherSdk.reloadWidgets(app);
        assertEquals("panel:news", answer());
    }
}
