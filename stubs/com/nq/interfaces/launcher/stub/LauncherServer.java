package com.nq.interfaces.launcher.stub;

import com.melrelix.livesdk.commons.thrift.ThriftCodec;
import com.nq.interfaces.launcher.TAppResource;
import com.nq.interfaces.launcher.TAppTypeInfo;
import com.nq.interfaces.launcher.TAppTypeInfoQuery;
import com.nq.interfaces.launcher.TAppTypeInfoQueryResult;
import com.nq.interfaces.launcher.TClassFolderAppListReq;
import com.nq.interfaces.launcher.TClassFolderAppListResp;
import com.nq.interfaces.launcher.TLauncherException;
import com.nq.interfaces.launcher.TLauncherService;
import com.nq.interfaces.launcher.TLqWidget;
import com.nq.interfaces.launcher.TLqWidgetInfoReq;
import com.nq.interfaces.launcher.TLqWidgetListReq;
import com.nq.interfaces.launcher.TLqWidgetListResp;
import com.nq.interfaces.launcher.TNewVersionReq;
import com.nq.interfaces.launcher.TNewVersionResp;
import com.nq.interfaces.launcher.TRegularUpdateReq;
import com.nq.interfaces.launcher.TRegularUpdateResp;
import com.nq.interfaces.launcher.TResourceAction;
import com.nq.interfaces.launcher.TSearchHotWordReq;
import com.nq.interfaces.launcher.TSearchHotWordResp;
import com.nq.interfaces.launcher.TThemeResource;
import com.nq.interfaces.launcher.TWallpaperResource;
import com.nq.interfaces.userinfo.TActiveResult;
import com.nq.interfaces.userinfo.TFeedback;
import com.nq.interfaces.userinfo.TUserInfo;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;

/**
 * Stand-in for the maker's launcher server (it can't be had): a thrift server over TLS on
 * 127.0.0.1 that answers the TLauncherService.Iface calls the live SDK makes, from the data that
 * its caller hands it (weather by city, themes, wallpapers, apps, hot words, app types, a new
 * version); it registers clients with new uids. Its key is made by the JDK's keytool when it is
 * made; exportTrustStore writes the trust store that the SDK's ConnectionPool loads. Reports it
 * receives are kept in getActions(), feedback in getFeedbacks().
 */
public class LauncherServer implements TProcessor {

    public static final String STORE_PASSWORD = "changeit";

    private final Map<String, TLqWidget> weather = new LinkedHashMap<String, TLqWidget>();
    private final List<TThemeResource> themes = new ArrayList<TThemeResource>();
    private final List<TWallpaperResource> wallpapers = new ArrayList<TWallpaperResource>();
    private final Map<Integer, List<TAppResource>> apps = new HashMap<Integer, List<TAppResource>>();
    private final Map<String, TAppTypeInfo> appTypes = new HashMap<String, TAppTypeInfo>();
    private final List<String> hotWords = new ArrayList<String>();
    private final List<TResourceAction> actions = Collections.synchronizedList(new ArrayList<TResourceAction>());
    private final List<TFeedback> feedbacks = Collections.synchronizedList(new ArrayList<TFeedback>());
    private long hotWordsTime;
    private TNewVersionResp newVersion;

    private final File keyStore;
    private TServerSocket socket;
    private TServer server;
    private final Set<TTransport> connections = Collections.synchronizedSet(new HashSet<TTransport>());

    public LauncherServer() throws Exception {
        File dir = Files.createTempDirectory("launcher-server").toFile();
        keyStore = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + new String(p.getInputStream().readAllBytes()));
        }
    }

    // ---- the data it answers from

    public synchronized void putWeather(TLqWidget city) {
        weather.put(city.cityId, city);
    }

    public synchronized void addTheme(TThemeResource theme) {
        themes.add(theme);
    }

    public synchronized void addWallpaper(TWallpaperResource wallpaper) {
        wallpapers.add(wallpaper);
    }

    public synchronized void addApp(int column, TAppResource app) {
        apps.computeIfAbsent(column, c -> new ArrayList<TAppResource>()).add(app);
    }

    public synchronized void putAppType(TAppTypeInfo type) {
        appTypes.put(type.packageName, type);
    }

    /**
     * The hot words, changed at the given time.
     */
    public synchronized void setHotWords(List<String> words, long time) {
        hotWords.clear();
        hotWords.addAll(words);
        hotWordsTime = time;
    }

    public synchronized void setNewVersion(TNewVersionResp version) {
        newVersion = version;
    }

    public List<TResourceAction> getActions() {
        return actions;
    }

    public List<TFeedback> getFeedbacks() {
        return feedbacks;
    }

    // ---- the Iface methods it serves (same names and parameters)

    /**
     * A city's weather with length forecast days from offset; a null city is the first city.
     */
    public synchronized TLqWidget getLqWidgetInfo(TUserInfo user, TLqWidgetInfoReq req) throws TLauncherException {
        TLqWidget city = req.cityId == null ? (weather.isEmpty() ? null : weather.values().iterator().next())
                : weather.get(req.cityId);
        if (city == null) {
            throw new TLauncherException();
        }
        TLqWidget answer = new TLqWidget();
        answer.cityId = city.cityId;
        answer.cityName = city.cityName;
        answer.icon = city.icon;
        answer.text = city.text;
        answer.temperature = city.temperature;
        answer.temperatureUnit = city.temperatureUnit;
        answer.forecasts = page(city.forecasts, req.offset, req.length);
        return answer;
    }

    /**
     * The weather of each known city of the request.
     */
    public synchronized TLqWidgetListResp getLqWidgetList(TUserInfo user, TLqWidgetListReq req) {
        TLqWidgetListResp resp = new TLqWidgetListResp();
        resp.widgets = new ArrayList<TLqWidget>();
        for (String id : req.cityIds) {
            if (weather.containsKey(id)) {
                resp.widgets.add(weather.get(id));
            }
        }
        return resp;
    }

    public synchronized List<TThemeResource> getThemeList(TUserInfo user, int column, int offset, int length) {
        return page(themes, offset, length);
    }

    public synchronized List<TWallpaperResource> getWallpaperList(TUserInfo user, int type, int column, int offset,
            int length) {
        List<TWallpaperResource> ofType = new ArrayList<TWallpaperResource>();
        for (TWallpaperResource w : wallpapers) {
            if (w.type == type) {
                ofType.add(w);
            }
        }
        return page(ofType, offset, length);
    }

    public synchronized List<TAppResource> getAppList(TUserInfo user, int column, int offset, int length) {
        return page(apps.get(column), offset, length);
    }

    public synchronized List<TAppResource> getBannerList_New(TUserInfo user, int plates) {
        return page(apps.get(plates), 0, Integer.MAX_VALUE);
    }

    /**
     * The apps of each asked app type, its type being the TAppTypeInfo code of their package.
     */
    public synchronized TClassFolderAppListResp getClassFolderAppList(TUserInfo user, TClassFolderAppListReq req) {
        TClassFolderAppListResp resp = new TClassFolderAppListResp();
        resp.classFolderAppList = new HashMap<Integer, List<TAppResource>>();
        for (Integer typeId : req.lqAppTypeIds) {
            List<TAppResource> ofType = new ArrayList<TAppResource>();
            for (List<TAppResource> column : apps.values()) {
                for (TAppResource app : column) {
                    TAppTypeInfo type = appTypes.get(app.packageName);
                    if (type != null && type.code == typeId) {
                        ofType.add(app);
                    }
                }
            }
            resp.classFolderAppList.put(typeId, ofType);
        }
        return resp;
    }

    public synchronized TAppTypeInfoQueryResult getAppTypeInfo(TUserInfo user, TAppTypeInfoQuery query) {
        TAppTypeInfoQueryResult result = new TAppTypeInfoQueryResult();
        result.appTypeInfos = new ArrayList<TAppTypeInfo>();
        for (String pkg : query.packageNames) {
            if (appTypes.containsKey(pkg)) {
                result.appTypeInfos.add(appTypes.get(pkg));
            }
        }
        return result;
    }

    /**
     * The hot words when they changed after the asker's time, else none.
     */
    public synchronized TSearchHotWordResp getSearchHotWordList(TUserInfo user, TSearchHotWordReq req) {
        TSearchHotWordResp resp = new TSearchHotWordResp();
        resp.lastUpdateTime = hotWordsTime;
        resp.hotWords = req.lastUpdateTime < hotWordsTime ? new ArrayList<String>(hotWords) : new ArrayList<String>();
        return resp;
    }

    /**
     * The new version when it is newer than the asker's.
     */
    public synchronized TNewVersionResp getNewVersion(TUserInfo user, TNewVersionReq req) {
        TNewVersionResp resp = new TNewVersionResp();
        if (newVersion != null && newVersion.versionCode > req.versionCode) {
            resp = newVersion;
            resp.needUpdate = true;
        }
        return resp;
    }

    /**
     * Registers a client: each gets a new uid.
     */
    public TActiveResult activateUser(TUserInfo user, int activeFlag) {
        TActiveResult result = new TActiveResult();
        result.uid = UUID.randomUUID().toString();
        return result;
    }

    public TRegularUpdateResp regularUpdate(TUserInfo user, TRegularUpdateReq req) {
        return new TRegularUpdateResp();
    }

    public void uploadResourceAction(TUserInfo user, TResourceAction action) {
        actions.add(action);
    }

    public void uploadFeedback(TUserInfo user, TFeedback feedback) {
        feedbacks.add(feedback);
    }

    private static <T> List<T> page(List<T> list, int offset, int length) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            for (int i = Math.max(offset, 0); i < list.size() && result.size() < length; i++) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    // ---- serving

    /**
     * Listens on 127.0.0.1 at the port (0: any free port) and serves on its own threads.
     */
    public synchronized int start(int port) throws Exception {
        TSSLTransportFactory.TSSLTransportParameters params = new TSSLTransportFactory.TSSLTransportParameters();
        params.setKeyStore(keyStore.getPath(), STORE_PASSWORD, KeyManagerFactory.getDefaultAlgorithm(), "PKCS12");
        socket = TSSLTransportFactory.getServerSocket(port, 10000, InetAddress.getByName("127.0.0.1"), params);
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(this));
        Thread thread = new Thread(server::serve, "launcher-server");
        thread.setDaemon(true);
        thread.start();
        return socket.getServerSocket().getLocalPort();
    }

    /**
     * Stops listening and closes the connections it has, as a server that goes down.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop();
            socket.close();
            server = null;
        }
        synchronized (connections) {
            for (TTransport connection : connections) {
                try {
                    connection.close();
                } catch (RuntimeException closedMeanwhile) {
                    // its worker thread closed it at the same time
                }
            }
            connections.clear();
        }
    }

    /**
     * Writes a trust store of the given type holding this server's certificate.
     */
    public void exportTrustStore(File file, String storeType) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance(storeType);
        trust.load(null, null);
        trust.setCertificateEntry("server", keys.getCertificate("server"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    /**
     * Reads a call, runs this object's method of the same name and parameters, writes its result
     * (field 0) or its TLauncherException (field 1).
     */
    @Override
    public void process(TProtocol in, TProtocol out) throws TException {
        connections.add(in.getTransport());
        TMessage msg = in.readMessageBegin();
        Method iface = null;
        for (Method m : TLauncherService.Iface.class.getMethods()) {
            if (m.getName().equals(msg.name)) {
                iface = m;
            }
        }
        Method handler = null;
        Object[] args = null;
        if (iface == null) {
            TProtocolUtil.skip(in, TType.STRUCT);
        } else {
            Type[] types = iface.getGenericParameterTypes();
            Map<Short, Type> ids = new HashMap<Short, Type>();
            for (short i = 0; i < types.length; i++) {
                ids.put((short) (i + 1), types[i]);
            }
            Map<Short, Object> values = ThriftCodec.readStruct(in, ids);
            args = new Object[types.length];
            for (short i = 0; i < types.length; i++) {
                Class<?> c = iface.getParameterTypes()[i];
                Object v = values.get((short) (i + 1));
                args[i] = v != null || !c.isPrimitive() ? v : java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(c, 1), 0);
            }
            try {
                handler = getClass().getMethod(iface.getName(), iface.getParameterTypes());
            } catch (NoSuchMethodException e) {
                handler = null;
            }
        }
        in.readMessageEnd();
        if (handler == null) {
            reply(out, msg, new TApplicationException(TApplicationException.UNKNOWN_METHOD, msg.name));
            return;
        }
        Object result = null;
        TLauncherException error = null;
        try {
            result = handler.invoke(this, args);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof TLauncherException)) {
                reply(out, msg, new TApplicationException(TApplicationException.INTERNAL_ERROR, String.valueOf(e.getCause())));
                return;
            }
            error = (TLauncherException) e.getCause();
        } catch (IllegalAccessException e) {
            throw new TException(e);
        }
        out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
        Type returned = iface.getReturnType() == void.class ? Object.class : iface.getGenericReturnType();
        ThriftCodec.writeStruct(out, msg.name + "_result", new short[] { 0, 1 },
                new Type[] { returned, TLauncherException.class }, new Object[] { result, error });
        out.writeMessageEnd();
        out.getTransport().flush();
    }

    private static void reply(TProtocol out, TMessage msg, TApplicationException x) throws TException {
        out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
        x.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();
    }
}
