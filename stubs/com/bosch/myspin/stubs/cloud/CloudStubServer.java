// Stand-in for the cloud server the app's cloud client talks to (gateway, provider, auto-registration,
// sessions, news, file service, app whitelist and analytics). It listens on loopback only: a plain
// gateway port (the app's cloud_gateways setting points at it) and a TLS provider port it hands out in
// its gateway answers. It speaks the same 22-byte frame header and Thrift messages as the client and
// answers from the data files of its data folder (stubs/cloud-data): cloud.properties, news.txt,
// regions.txt, whitelist.txt and the files under files/. Registered devices and received analytics
// batches are written to its state folder.
package com.bosch.myspin.stubs.cloud;

import com.bosch.myspin.keyboardlib.AnalyticsRequest;
import com.bosch.myspin.keyboardlib.AnalyticsResponse;
import com.bosch.myspin.keyboardlib.TAppCategory;
import com.bosch.myspin.keyboardlib.AppInfo;
import com.bosch.myspin.keyboardlib.AppProperties;
import com.bosch.myspin.keyboardlib.TAppType;
import com.bosch.myspin.keyboardlib.AutoRegRequest;
import com.bosch.myspin.keyboardlib.AutoRegResponse;
import com.bosch.myspin.keyboardlib.ClientEvents;
import com.bosch.myspin.keyboardlib.TCredentials;
import com.bosch.myspin.keyboardlib.EstablishedSessionRequest;
import com.bosch.myspin.keyboardlib.FileRequest;
import com.bosch.myspin.keyboardlib.Frame;
import com.bosch.myspin.keyboardlib.GatewayRequest;
import com.bosch.myspin.keyboardlib.GatewayResponse;
import com.bosch.myspin.keyboardlib.NewsMessageData;
import com.bosch.myspin.keyboardlib.NewsPriority;
import com.bosch.myspin.keyboardlib.NewsRequest;
import com.bosch.myspin.keyboardlib.NewsResponse;
import com.bosch.myspin.keyboardlib.PayloadType;
import com.bosch.myspin.keyboardlib.TRegionList;
import com.bosch.myspin.keyboardlib.ResponseCode;
import com.bosch.myspin.keyboardlib.ResponseInformation;
import com.bosch.myspin.keyboardlib.SessionCode;
import com.bosch.myspin.keyboardlib.StructInformation2;
import com.bosch.myspin.keyboardlib.SystemProperty;
import com.bosch.myspin.keyboardlib.TFileResponse;
import com.bosch.myspin.keyboardlib.TInitSessionRequest;
import com.bosch.myspin.keyboardlib.TInitSessionResponse;
import com.bosch.myspin.keyboardlib.TProvider;
import com.bosch.myspin.keyboardlib.TTextI18n;
import com.bosch.myspin.keyboardlib.WhitelistApp;
import com.bosch.myspin.keyboardlib.WhitelistRequest;
import com.bosch.myspin.keyboardlib.WhitelistResponse;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class CloudStubServer implements Closeable {

    private final File dataDir;
    private final File stateDir;
    private final Properties config = new Properties();
    private final Properties devices = new Properties();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger analyticsBatches = new AtomicInteger();
    private final List<String> log = new ArrayList<>();
    private final List<Closeable> open = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();

    private final ServerSocket gateway;
    private final ServerSocket provider;

    /**
     * @param dataDir     the folder with cloud.properties and the content files
     * @param stateDir    where registered devices and analytics batches are written
     * @param gatewayPort the loopback port of the gateway
     */
    public CloudStubServer(File dataDir, File stateDir, int gatewayPort) throws Exception {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        try (InputStream in = new FileInputStream(new File(dataDir, "cloud.properties"))) {
            config.load(in);
        }
        stateDir.mkdirs();
        File deviceFile = new File(stateDir, "devices.properties");
        if (deviceFile.isFile()) {
            try (InputStream in = new FileInputStream(deviceFile)) {
                devices.load(in);
            }
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        gateway = new ServerSocket();
        gateway.setReuseAddress(true);
        gateway.bind(new java.net.InetSocketAddress(loopback, gatewayPort), 50);

        char[] password = config.getProperty("keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, config.getProperty("keystore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        provider = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        provider.setReuseAddress(true);
        provider.bind(new java.net.InetSocketAddress(loopback,
                Integer.parseInt(config.getProperty("provider.port", "0"))), 50);

        accept(gateway, true);
        accept(provider, false);
    }

    public int getProviderPort() {
        return provider.getLocalPort();
    }

    /** Requests handled so far, e.g. "AUTOREG launcher", "news DE", "analytics 3". */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public int getAnalyticsBatchCount() {
        return analyticsBatches.get();
    }

    public synchronized int getRegisteredDeviceCount() {
        return devices.size() / 2;
    }

    private synchronized void log(String entry) {
        log.add(entry);
    }

    private void accept(final ServerSocket server, final boolean isGateway) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        synchronized (open) {
                            open.add(socket);
                        }
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket, isGateway);
                            }
                        }, "CloudStub-connection");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, isGateway ? "CloudStub-gateway" : "CloudStub-provider");
        thread.setDaemon(true);
        thread.start();
        acceptors.add(thread);
    }

    /** One connection: frames are answered one after the other until the client hangs up. */
    private void serve(Socket socket, boolean isGateway) {
        String sessionUser = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] header = new byte[22];
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    return;
                }
                ByteBuffer h = ByteBuffer.wrap(header);
                int version = h.getInt(0);
                int length = Frame.readFrameLength(header);
                byte[] rest = new byte[length - 22];
                in.readFully(rest);
                if (!isSupportedVersion(version)) {
                    ByteBuffer answer = ByteBuffer.allocate(6);
                    answer.putInt(version).putShort(ResponseCode.UNSUPPORTED_VERSION.getCode());
                    out.write(answer.array());
                    out.flush();
                    log("unsupported version " + version);
                    continue;
                }
                SessionCode sessionCode = SessionCode.fromCode(h.getShort(6));
                int sessionLength = h.getInt(8);
                PayloadType payloadType = PayloadType.fromCode(h.getShort(16));
                int messageCount = h.getInt(18);
                byte[] sessionData = Arrays.copyOfRange(rest, 0, sessionLength);
                byte[] payload = Arrays.copyOfRange(rest, sessionLength, rest.length);

                SessionCode answerCode;
                byte[] answerSession = new byte[0];
                if (sessionCode == SessionCode.AUTHENTICATE || sessionCode == SessionCode.RENEW) {
                    TInitSessionRequest login = read(sessionData, new TInitSessionRequest());
                    if (isGateway ? isGatewayUser(login) : isKnownUser(login, payloadType)) {
                        sessionUser = login.user;
                        String sessionId = UUID.randomUUID().toString();
                        sessions.put(sessionId, sessionUser);
                        TInitSessionResponse granted = new TInitSessionResponse();
                        granted.sessionId = sessionId;
                        granted.setSessionIdIsSet(true);
                        answerSession = write(granted);
                        answerCode = SessionCode.GRANTED;
                        log("session " + sessionUser);
                    } else {
                        answerCode = SessionCode.INVALID_CREDENTIALS;
                        log("refused " + login.user);
                    }
                } else if (sessionCode == SessionCode.ESTABLISHED) {
                    EstablishedSessionRequest established = read(sessionData, new EstablishedSessionRequest());
                    String user = sessions.get(established.sessionId);
                    answerCode = user != null && user.equals(sessionUser) ? SessionCode.OK : SessionCode.INVALID_SESSION;
                } else {
                    answerCode = SessionCode.ILLEGAL_CODE;
                }

                byte[] answerPayload = new byte[0];
                PayloadType answerType = PayloadType.EMPTY;
                if (answerCode == SessionCode.GRANTED || answerCode == SessionCode.OK) {
                    answerType = payloadType;
                    answerPayload = handle(payloadType, payload, sessionUser);
                }
                ByteBuffer frame = ByteBuffer.allocate(22 + answerSession.length + answerPayload.length);
                frame.putInt(version).putShort(ResponseCode.SERVICE_RESPONSE.getCode()).putShort(answerCode.getCode())
                        .putInt(answerSession.length).putInt(answerPayload.length).putShort(answerType.getCode())
                        .putInt(messageCount).put(answerSession).put(answerPayload);
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException | TException e) {
            log("connection closed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private boolean isSupportedVersion(int version) {
        String[] range = config.getProperty("versions", "3000-3999").split("-");
        return version >= Integer.parseInt(range[0]) && version <= Integer.parseInt(range[1]);
    }

    private boolean isGatewayUser(TInitSessionRequest login) {
        return "gateway".equals(login.user) && "gateway".equals(login.password);
    }

    /** The generic launcher user may only register; registered devices may use the services. */
    private synchronized boolean isKnownUser(TInitSessionRequest login, PayloadType payloadType) {
        if (payloadType == PayloadType.AUTOREG_001) {
            return login.user != null && login.password != null
                    && login.password.equals(config.getProperty("user." + login.user));
        }
        String password = devices.getProperty(login.user + ".password");
        return password != null && password.equals(login.password);
    }

    private byte[] handle(PayloadType type, byte[] payload, String user) throws TException, IOException {
        switch (type) {
            case LS_GATEWAY_001:
                return gateway(read(payload, new GatewayRequest()));
            case AUTOREG_001:
                return register(read(payload, new AutoRegRequest()));
            case THRIFT_009:
                int topicLength = payload[0] & 0xff;
                String topic = new String(payload, 1, topicLength, StandardCharsets.UTF_8);
                byte[] body = Arrays.copyOfRange(payload, 1 + topicLength, payload.length);
                switch (topic) {
                    case "news":
                        return news(read(body, new NewsRequest()));
                    case "fileservice":
                        return file(read(body, new FileRequest()));
                    case "whitelist":
                        return whitelist(read(body, new WhitelistRequest()));
                    case "analytics":
                        return analytics(read(body, new AnalyticsRequest()), user);
                    default:
                        log("unknown topic " + topic);
                        return new byte[0];
                }
            default:
                return new byte[0];
        }
    }

    private byte[] gateway(GatewayRequest request) throws TException {
        GatewayResponse response = new GatewayResponse();
        response.responseInfo = info(config.getProperty("customer." + request.routingKey) != null ? 0 : 404);
        TProvider host = new TProvider();
        host.setAddress("127.0.0.1").setPort(getProviderPort()).setTtl(Integer.parseInt(config.getProperty("gateway.ttl", "300")));
        response.provider = host;
        log("gateway " + request.routingKey);
        return write(response);
    }

    private synchronized byte[] register(AutoRegRequest request) throws TException, IOException {
        String uid = request.properties.get(SystemProperty.DEVICE_UID);
        String username = "device-" + sha256(uid).substring(0, 16);
        String password = UUID.randomUUID().toString();
        devices.setProperty(username + ".password", password);
        devices.setProperty(username + ".model", String.valueOf(request.properties.get(SystemProperty.DEVICE_MODEL)));
        try (OutputStream out = new FileOutputStream(new File(stateDir, "devices.properties"))) {
            devices.store(out, "devices registered at the cloud stand-in");
        }
        AutoRegResponse response = new AutoRegResponse();
        response.responseInfo = info(0);
        TCredentials credentials = new TCredentials();
        credentials.user = username;
        credentials.password = password;
        response.credentials = credentials;
        log("AUTOREG " + username);
        return write(response);
    }

    /** news.txt (times in seconds): id|region|publish|expiry|priority|headline|author|summary|content|resource,...|icon */
    private byte[] news(NewsRequest request) throws TException, IOException {
        String region = request.criteria.get("cloud_region");
        long now = System.currentTimeMillis() / 1000L;
        NewsResponse response = new NewsResponse();
        response.responseInfo = info(0);
        response.newNewsMessages = new HashSet<>();
        response.availableNewsMessages = new HashSet<>();
        long lastUpdated = request.lastUpdated;
        for (String line : lines("news.txt")) {
            String[] f = line.split("\\|", -1);
            long publish = Long.parseLong(f[2]);
            long expiry = Long.parseLong(f[3]);
            if (!f[1].equalsIgnoreCase(region) || expiry < now) {
                continue;
            }
            long id = Long.parseLong(f[0]);
            response.availableNewsMessages.add(id);
            if (publish > request.lastUpdated) {
                NewsMessageData message = new NewsMessageData();
                message.setMessageId(id).setPublishDate(publish).setExpiryDate(expiry)
                        .setPriority(NewsPriority.valueOf(f[4])).setHeadline(f[5]).setAuthor(f[6])
                        .setSummary(f[7]).setContent(f[8]);
                message.setResourceUris(f[9].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[9].split(",")));
                message.setIcon(Files.readAllBytes(new File(new File(dataDir, "files"), f[10]).toPath()));
                response.newNewsMessages.add(message);
                lastUpdated = Math.max(lastUpdated, publish);
            }
        }
        response.lastUpdated = lastUpdated;
        response.setLastUpdatedIsSet(true);
        log("news " + region + " " + response.newNewsMessages.size());
        return write(response);
    }

    /**
     * Serves files/&lt;path of the uri&gt;; its name is handed back as the path to store it under.
     * Whitelist icons (whitelist/&lt;whitelist&gt;/icon/&lt;md5&gt;) are found by the hash of their content.
     */
    private byte[] file(FileRequest request) throws TException, IOException {
        String path = request.uri.replaceFirst("^[a-z]+:/*", "");
        File file = new File(new File(dataDir, "files"), path);
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[0].equals("whitelist") && parts[2].equals("icon")) {
            file = new File("-");
            for (File icon : iconFiles()) {
                if (sha("MD5", Files.readAllBytes(icon.toPath())).equals(parts[3])) {
                    file = icon;
                }
            }
        }
        TFileResponse response = new TFileResponse();
        if (file.isFile() && file.getCanonicalPath().startsWith(new File(dataDir, "files").getCanonicalPath())) {
            response.responseInfo = info(0);
            response.setContent(ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
            response.filePath = file.getName();
            response.setFilePathIsSet(true);
        } else {
            response.responseInfo = info(404);
            response.filePath = "";
        }
        response.setResponseInfoIsSet(true);
        log("file " + path + " " + response.responseInfo.statusId);
        return write(response);
    }

    /**
     * regions.txt: region|appId,appId ; whitelist.txt: id|appId|name|type|icon|tile|category[|url|user|password] (web apps) ;
     * answered as a full whitelist newer than the client's copy, else status 120 (no changes).
     */
    private byte[] whitelist(WhitelistRequest request) throws TException, IOException {
        WhitelistResponse response = new WhitelistResponse();
        long updated = new File(dataDir, "whitelist.txt").lastModified();
        if (request.lastUpdated >= updated) {
            response.responseInfo = info(120);
            log("whitelist unchanged");
            return write(response);
        }
        response.responseInfo = info(0);
        response.setLastUpdated(updated);
        response.setWhitelistName(request.whitelistName);
        response.setCustomer(config.getProperty("whitelist.customer", "myspin"));
        response.setRegionLists(new HashSet<TRegionList>());
        for (String line : lines("regions.txt")) {
            String[] f = line.split("\\|");
            TRegionList region = new TRegionList(f[0]);
            List<Integer> apps = new ArrayList<>();
            for (String id : f[1].split(",")) {
                apps.add(Integer.parseInt(id.trim()));
            }
            region.setApps(apps);
            response.getRegionLists().add(region);
        }
        response.setUpdatedApps(new HashSet<WhitelistApp>());
        Map<String, TAppCategory> categories = new java.util.HashMap<>();
        for (String line : lines("whitelist.txt")) {
            String[] f = line.split("\\|");
            AppInfo app = new AppInfo(Integer.parseInt(f[0]), f[1], f[2], f[2], f[1], iconName(f[4]));
            app.setAppType(TAppType.valueOf(f[3]));
            app.setTile(iconName(f[5]));
            app.setProperties(new AppProperties(false, "VIRTUAL".equals(f[3]), false));
            if (f.length > 7) {
                // Web apps: optional url|user|password columns.
                com.bosch.myspin.keyboardlib.WebAppProperties web = new com.bosch.myspin.keyboardlib.WebAppProperties();
                web.setAppUrl(f[7]);
                web.setUsername(f.length > 8 ? f[8] : null);
                web.setPassword(f.length > 9 ? f[9] : null);
                app.setWebAppProperties(web);
            }
            WhitelistApp whitelistApp = new WhitelistApp(app);
            whitelistApp.setAvailableSince(updated);
            response.getUpdatedApps().add(whitelistApp);
            TAppCategory category = categories.get(f[6]);
            if (category == null) {
                category = new TAppCategory(f[6]);
                category.setApps(new HashSet<Integer>());
                category.setI18nNames(new HashSet<TTextI18n>());
                category.getI18nNames().add(new TTextI18n("en", f[6]));
                categories.put(f[6], category);
            }
            category.getApps().add(app.getId());
        }
        response.setCategories(new HashSet<>(categories.values()));
        log("whitelist " + request.whitelistName);
        return write(response);
    }

    /** Icons are named by the MD5 of their content, as the client checks its downloads. */
    private String iconName(String file) throws IOException {
        return sha("MD5", Files.readAllBytes(new File(dataDir, "files/whitelist/icons/" + file).toPath()));
    }

    private File[] iconFiles() {
        File[] files = new File(dataDir, "files/whitelist/icons").listFiles();
        return files != null ? files : new File[0];
    }

    /** Stores each batch in the state folder, unless the data (read anew) sets an error status. */
    private byte[] analytics(AnalyticsRequest request, String user) throws TException, IOException {
        Properties current = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "cloud.properties"))) {
            current.load(in);
        }
        int status = Integer.parseInt(current.getProperty("analytics.status", "0"));
        int events = 0;
        for (ClientEvents group : request.getClientEvents()) {
            events += group.getEventsSize();
        }
        if (status == 0) {
            File dir = new File(stateDir, "analytics");
            dir.mkdirs();
            int batch = analyticsBatches.incrementAndGet();
            Files.write(new File(dir, user + "-" + batch + ".thrift").toPath(), write(request));
        }
        log("analytics " + events + " status " + status);
        AnalyticsResponse response = new AnalyticsResponse();
        response.setResponseInfo(info(status));
        return write(response);
    }

    private List<String> lines(String name) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    private static ResponseInformation info(int status) {
        return new ResponseInformation(status);
    }

    private static <T extends TBase<?, ?>> T read(byte[] data, T message) throws TException {
        new TDeserializer(new TBinaryProtocol.Factory()).deserialize(message, data);
        return message;
    }

    private static byte[] write(TBase<?, ?> message) throws TException {
        return new TSerializer(new TBinaryProtocol.Factory()).serialize(message);
    }

    private static String sha256(String text) {
        return sha("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha(String algorithm, byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        gateway.close();
        provider.close();
        synchronized (open) {
            for (Closeable socket : open) {
                socket.close();
            }
        }
        // The ports are free once the accepting threads are gone.
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
