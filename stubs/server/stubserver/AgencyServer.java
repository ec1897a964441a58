/*
 * Stand-in for the photo agency's servers that the app talks to. Port 6062: the creative and news API;
 * port 6061: the photographer API; port 80: image files, the discover list, article, register and update
 * pages, the APK; port 21: FTP (Apache FtpServer) for the photographers' uploads.
 * The code's many *.example host names are one service: the Host header is not read.
 *
 * Answers are computed from the request and from the data folder (default stubs/data, else the first argument
 * of main, else -Dstub.data): users.json, photographers.json, creative.json, news.json, discover.json,
 * announcements.json; www/ is served as files on port 80; ftp/<user>/ are the FTP homes (made at start).
 * Folders, carts and captions change in memory while it runs. Sign-in: the last user who signed in on an API is
 * that API's session. Bound to 127.0.0.1, or -Dstub.address. -Dstub.log=true prints each request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AgencyServer {
    /** System property set once the servers run in this JVM (value: address and data folder). */
    public static final String STARTED = "stubserver.started";
    static final String UNSIGNED = "未登录或登录已过期";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final String FAIL = "stubserver.fail ";
    private static volatile AgencyServer running;

    final File data;
    final String address;
    final List<Map<String, Object>> users, graphers, creativeImages, newsImages, stories, features, discover, notices;
    final Map<String, Object> creative;
    String apiUser, camUser;                         // the session of port 6062 / 6061: a user name
    final Map<String, List<Map<String, Object>>> folders = new HashMap<>(); // user -> [{rid, name, images}]
    int nextRid = 1;
    final Map<String, Integer> clicks = new LinkedHashMap<>();             // discover link -> taps
    final List<HttpServer> http = new ArrayList<>();
    FtpServer ftp;

    AgencyServer(File data, String address) throws IOException {
        this.data = data.getAbsoluteFile();
        this.address = address;
        users = list(read("users.json"));
        graphers = list(read("photographers.json"));
        creative = map(read("creative.json"));
        creativeImages = list(creative.get("images"));
        Map<String, Object> news = map(read("news.json"));
        newsImages = list(news.get("images"));
        stories = list(news.get("stories"));
        features = list(news.get("features"));
        discover = list(read("discover.json"));
        notices = list(read("announcements.json"));
        for (Map<String, Object> u : users)   // folders given in the data, with their images
            for (Map<String, Object> f : list(u.get("folders")))
                strings(folder(str(u.get("username")), str(f.get("name"))).get("images")).addAll(strings(f.get("images")));
        // what the app cannot survive: a story without images, an unknown image, a size that is not "WxH"
        for (Map<String, Object> s : stories) {
            if (strings(s.get("images")).isEmpty()) throw new IOException("news.json: story " + s.get("storyId") + " has no image");
            for (String id : strings(s.get("images"))) if (imageUrl(id) == null) throw new IOException("news.json: unknown image " + id);
        }
        for (List<Map<String, Object>> f : folders.values())
            for (Map<String, Object> x : f)
                for (String id : strings(x.get("images"))) if (imageUrl(id) == null) throw new IOException("users.json: unknown image " + id);
        for (List<Map<String, Object>> l : Arrays.asList(creativeImages, newsImages))
            for (Map<String, Object> img : l)
                if (!str(img.get("imageSize")).matches("[1-9]\\d*x\\d+")) throw new IOException("bad imageSize of " + img.get("imageId"));
    }

    // ------------------------------------------------------------------ entry points

    /** Starts everything on -Dstub.address (127.0.0.1) with the data folder args[0], -Dstub.data or stubs/data; runs until killed. */
    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : System.getProperty("stub.data", "stubs/data");
        AgencyServer s = start(new File(dir));
        String a = s.address;
        System.out.println("http://" + a + ":6062  creative and news API (data " + s.data + ")");
        System.out.println("http://" + a + ":6061  photographer API");
        System.out.println("http://" + a + ":80    files, discover list, update, register and article pages");
        System.out.println("ftp://" + a + ":21     uploads into " + new File(s.data, "ftp") + "/<user>/");
        Thread.currentThread().join();
    }

    /**
     * For tests: starts the servers once per JVM (data -Dstub.data or stubs/data); cheap when already started.
     * Robolectric loads test classes in several class loaders, so the servers run in the class that the system
     * class loader holds (when it has one) and the JVM-wide mark is a system property.
     */
    public static void startOnce() {
        if (System.getProperty(STARTED) != null) return;
        Class<?> home = home();
        if (home != AgencyServer.class) { call(home, "startOnce"); return; }
        synchronized ("stubserver.AgencyServer.lock") {   // a literal: one object in the whole JVM
            if (System.getProperty(STARTED) != null) return;
            try {
                start(new File(System.getProperty("stub.data", "stubs/data")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps on discover cards logged by addAppLogByfx so far. */
    public static int clickCount() {
        Class<?> home = home();
        if (home != AgencyServer.class) return (Integer) call(home, "clickCount");
        AgencyServer s = running;
        if (s == null) return 0;
        synchronized (s) {
            int n = 0;
            for (int c : s.clicks.values()) n += c;
            return n;
        }
    }

    /** Taps per logged link (decoded), in first-tap order. */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> clicks() {
        Class<?> home = home();
        if (home != AgencyServer.class) return (Map<String, Integer>) call(home, "clicks");
        AgencyServer s = running;
        if (s == null) return new LinkedHashMap<>();
        synchronized (s) { return new LinkedHashMap<>(s.clicks); }
    }

    /**
     * For tests: from now on until answerAgain(path), requests for this path (any port) get status and a
     * plain-text body instead; status 0 closes the connection with no answer, as a network error. Held in a
     * system property: one JVM-wide.
     */
    public static void failFor(String path, int status, String body) {
        System.setProperty(FAIL + path, status + " " + body);
    }

    public static void answerAgain(String path) {
        System.clearProperty(FAIL + path);
    }

    /** The data folder of the running servers (FTP uploads land in its ftp/<user>/), or null. */
    public static File dataDir() {
        Class<?> home = home();
        if (home != AgencyServer.class) return (File) call(home, "dataDir");
        return running == null ? null : running.data;
    }

    static Class<?> home() {
        try {
            return Class.forName(AgencyServer.class.getName(), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return AgencyServer.class;
        }
    }

    static Object call(Class<?> c, String method) {
        try {
            return c.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    static synchronized AgencyServer start(File dir) throws IOException {
        String address = System.getProperty("stub.address", "127.0.0.1");
        AgencyServer s = new AgencyServer(dir, address);
        try {
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            });
            for (final int port : new int[] {6062, 6061, 80}) {
                HttpServer h = HttpServer.create(new InetSocketAddress(address, port), 50);
                h.createContext("/", ex -> s.handle(port, ex));
                h.setExecutor(pool);
                h.start();
                s.http.add(h);
            }
            s.startFtp();
        } catch (Exception e) {
            s.stop();
            throw new IOException("stand-in server could not start on " + address + ": " + e, e);
        }
        running = s;
        System.setProperty(STARTED, address + " " + s.data);
        return s;
    }

    void stop() {
        for (HttpServer h : http) h.stop(0);
        if (ftp != null) ftp.stop();
    }

    void startFtp() throws Exception {
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress(address);
        lf.setPort(21);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        dc.setPassiveAddress(address);
        dc.setPassiveExternalAddress(address);
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();   // no file: kept in memory
        uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = uf.createUserManager();
        for (Map<String, Object> g : graphers) {
            File home = new File(data, "ftp/" + str(g.get("username")));
            if (!home.isDirectory() && !home.mkdirs()) throw new IOException("cannot make " + home);
            BaseUser u = new BaseUser();
            u.setName(str(g.get("username")));
            u.setPassword(str(g.get("password")));
            u.setHomeDirectory(home.getPath());
            u.setEnabled(!Boolean.FALSE.equals(g.get("active")));
            u.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0),
                    new TransferRatePermission(0, 0)));
            um.save(u);
        }
        sf.setUserManager(um);
        NativeFileSystemFactory fs = new NativeFileSystemFactory();
        fs.setCreateHome(true);
        sf.setFileSystem(fs);
        ftp = sf.createServer();
        ftp.start();
    }

    // ------------------------------------------------------------------ HTTP

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }
    static Reply ok(Object o) { return json(200, o); }
    static Reply fail(int status, String why) { return json(status, obj("error", why)); }

    void handle(int port, HttpExchange ex) throws IOException {
        Reply r;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String failure = System.getProperty(FAIL + path);
        if (failure != null) {
            int status = Integer.parseInt(failure.substring(0, failure.indexOf(' ')));
            if (status == 0) { ex.close(); return; }
            r = new Reply(status, "text/plain; charset=utf-8", failure.substring(failure.indexOf(' ') + 1).getBytes(StandardCharsets.UTF_8));
        } else try {
            byte[] body = readAll(ex.getRequestBody());
            if (port == 80) {
                r = www(method, path);
            } else {
                Map<String, String> q = new LinkedHashMap<>();
                form(ex.getRequestURI().getRawQuery(), "UTF-8", q);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                    form(new String(body, StandardCharsets.ISO_8859_1), charsetOf(ct), q);
                synchronized (this) { r = port == 6062 ? api(method, path, q) : camera(method, path, q); }
            }
        } catch (Exception e) {
            r = fail(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("stub.log")) System.out.println("stub " + port + " " + method + " " + ex.getRequestURI() + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    /** Port 6062: creative and news. */
    Reply api(String method, String path, Map<String, String> q) {
        switch (method + " " + path) {
            case "POST /user/login": {
                Map<String, Object> u = find(users, "username", q.get("username"));
                if (u == null || !str(u.get("password")).equals(q.get("password"))) return ok(obj("userId", ""));
                apiUser = str(u.get("username"));
                return ok(obj("userId", u.get("userId"), "clientType", u.get("clientType")));
            }
            case "GET /crtv/crtvIndex":
                return ok(obj("banner", creative.get("banner"), "crtvTopics", creative.get("crtvTopics")));
            case "GET /crtv/cover":
                return ok(creative.get("cover"));
            case "POST /crtv/crtvSearch": {
                List<String> words = new ArrayList<>();
                for (String w : nz(q.get("keywords")).trim().split("\\s+")) if (!w.isEmpty()) words.add(w);
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> img : creativeImages) {
                    boolean all = !words.isEmpty();
                    for (String w : words) all &= (str(img.get("caption")) + " " + str(img.get("location"))).contains(w);
                    if (all) hits.add(creativeOut(img));
                }
                return paged(hits, q, 15);
            }
            case "POST /crtv/crtvTopic":
            case "POST /crtv/crtvSource": {
                boolean topic = path.endsWith("Topic");
                String key = topic ? "topicId" : "source", want = q.get(key);
                if (want == null) return fail(400, "缺少参数 " + key);
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> img : creativeImages) if (want.equals(img.get(key))) hits.add(creativeOut(img));
                return paged(hits, q, 15);
            }
            case "POST /crtv/addAppLogByfx": {
                String url = q.get("url");
                if (url == null) return fail(400, "缺少参数 url");
                try { url = URLDecoder.decode(url, "UTF-8"); } catch (Exception e) { /* already plain */ }
                Integer n = clicks.get(url);
                clicks.put(url, n == null ? 1 : n + 1);
                return ok(obj("error", "", "url", url, "count", clicks.get(url)));
            }
            case "GET /news/showFeatureList": {
                List<Object> out = new ArrayList<>();
                if (apiUser != null) for (Map<String, Object> f : features) out.add(pick(f, "featureId", "name"));
                return ok(out);   // [] when nobody signed in: the app signs in again on []
            }
            case "GET /news/showNewsTopicList": {
                Map<String, Object> f = find(features, "featureId", q.get("featureId"));
                return f == null ? fail(404, "专题不存在") : ok(f.get("topics"));
            }
            default:
        }
        boolean write = path.equals("/user/addCartCategory") || path.equals("/user/addCart");
        if (!method.equals("GET") || !Arrays.asList("/user/showCartCategory", "/user/addCartCategory", "/user/addCart",
                "/user/showCart", "/news/showTopic", "/news/showStory", "/news/showStoryByImageId").contains(path))
            return fail(404, "无此接口 " + method + " " + path);
        if (apiUser == null) return fail(write ? 401 : 200, UNSIGNED);
        List<Map<String, Object>> mine = folders.containsKey(apiUser) ? folders.get(apiUser) : new ArrayList<Map<String, Object>>();
        switch (path) {
            case "/user/showCartCategory": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> f : mine) out.add(pick(f, "rid", "name"));
                return ok(out);
            }
            case "/user/addCartCategory": {
                String name = nz(q.get("name")).trim();
                if (name.isEmpty()) return fail(400, "文件夹名称为空");
                if (find(mine, "name", name) != null) return fail(409, name + "已存在");
                Map<String, Object> f = folder(apiUser, name);
                return ok(obj("error", "", "rid", f.get("rid"), "name", name));
            }
            case "/user/addCart": {
                Map<String, Object> f = find(mine, "rid", q.get("cartCategoryId"));
                String id = q.get("imageId");
                if (f == null) return fail(404, "收藏夹不存在");
                if (imageUrl(id) == null) return fail(404, "图片不存在");
                List<String> ids = strings(f.get("images"));
                if (!ids.contains(id)) ids.add(id);
                return ok(obj("error", "", "count", ids.size()));
            }
            case "/user/showCart": {
                Map<String, Object> f = find(mine, "rid", q.get("cartId"));
                if (f == null) return fail(404, "收藏夹不存在");
                List<Object> out = new ArrayList<>();
                for (String id : strings(f.get("images"))) out.add(obj("imageId", id, "imageUrl", imageUrl(id), "imageSize", imageSize(id)));
                return ok(out);
            }
            case "/news/showTopic": {
                List<Map<String, Object>> hits = new ArrayList<>();
                for (Map<String, Object> s : stories) if (strings(s.get("topics")).contains(q.get("topicId"))) hits.add(s);
                hits.sort(newestFirst("inputTime"));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> s : hits) {
                    List<String> ids = strings(s.get("images"));
                    Map<String, Object> first = find(newsImages, "imageId", ids.get(0));   // every story has one (checked at load)
                    out.add(obj("storyId", s.get("storyId"), "title", s.get("title"), "inputTime", s.get("inputTime"),
                            "imageCount", ids.size(), "indexImage", pick(first, "imageFile", "imageSource")));
                }
                List<Object> page = page(out, q, 12);
                return page == null ? fail(400, "分页参数错误") : ok(obj("newsStoryList", page));
            }
            case "/news/showStory": {
                Map<String, Object> s = find(stories, "storyId", q.get("storyId"));
                if (s == null) return fail(404, "组图不存在");
                List<Object> imgs = new ArrayList<>();
                for (String id : strings(s.get("images"))) imgs.add(pick(find(newsImages, "imageId", id), "imageId", "imageFile",
                        "imageSource", "imageSize", "caption", "caption_en", "fileSize", "inputTime"));
                List<Object> page = page(imgs, q, 12);
                if (page == null) return fail(400, "分页参数错误");
                Map<String, Object> out = pick(s, "storyId", "title", "article", "inputTime");
                out.put("imageCount", imgs.size());
                out.put("newsImageList", page);
                return ok(out);
            }
            default: { // /news/showStoryByImageId
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> s : stories)
                    if (strings(s.get("images")).contains(q.get("imageId"))) out.add(pick(s, "storyId", "title"));
                return ok(out);
            }
        }
    }

    /** Port 6061: photographers. */
    Reply camera(String method, String path, Map<String, String> q) {
        if ((method + " " + path).equals("POST /user/login")) {
            Map<String, Object> g = find(graphers, "username", q.get("username"));
            if (g == null) return ok(obj("error", "用户不存在"));
            if (!str(g.get("password")).equals(q.get("password"))) return ok(obj("error", "密码错误"));
            if (Boolean.FALSE.equals(g.get("active"))) return ok(obj("error", "账号未激活"));
            camUser = str(g.get("username"));
            return ok(obj("error", "", "grapherNameEn", g.get("grapherNameEn")));
        }
        String[] seg = path.split("/");   // "", "image", "allImage", "0", "300"
        String route = method + " " + (seg.length == 5 && seg[1].equals("image") ? "/image/" + seg[2] : path);
        if (!Arrays.asList("GET /image/todayImage", "GET /image/allImage", "GET /user/announcement", "GET /user/grapherBill",
                "GET /user/grapherOrders", "POST /image/updateCaptionByImageId").contains(route))
            return fail(404, "无此接口 " + method + " " + path);
        Map<String, Object> g = find(graphers, "username", camUser);
        if (g == null) return fail(route.startsWith("POST") ? 401 : 200, UNSIGNED);
        List<Map<String, Object>> library = new ArrayList<>(list(g.get("library")));
        library.sort(newestFirst("inputTime"));
        switch (route) {
            case "GET /image/allImage":
            case "GET /image/todayImage": {
                int start, count;
                try { start = Integer.parseInt(seg[3]); count = Integer.parseInt(seg[4]); } catch (NumberFormatException e) { start = count = -1; }
                if (start < 0 || count < 0) return fail(400, "分页参数错误");
                List<Object> out = new ArrayList<>();
                boolean today = route.endsWith("todayImage");   // "today" = the newest upload day in the library
                Object day = library.isEmpty() ? null : day(library.get(0).get("inputTime"));
                for (Map<String, Object> img : library) {
                    if (today && !day(img.get("inputTime")).equals(day)) continue;
                    out.add(today ? pick(img, "imageId", "thumbPath", "inputTime")
                            : pick(img, "imageId", "inputTime", "thumbPath", "imagePath", "release", "caption"));
                }
                return ok(out.subList(Math.min(start, out.size()), (int) Math.min((long) start + count, out.size())));
            }
            case "GET /user/announcement":
                return ok(notices);
            case "GET /user/grapherBill": {   // the three newest monthly bills
                List<Map<String, Object>> bills = new ArrayList<>(list(g.get("bills")));
                bills.sort(newestFirst("billDate"));
                return ok(bills.subList(0, Math.min(3, bills.size())));
            }
            case "GET /user/grapherOrders": {
                List<Map<String, Object>> orders = new ArrayList<>(list(g.get("orders")));
                orders.sort(newestFirst("orderTime"));
                return ok(orders);
            }
            default: { // POST /image/updateCaptionByImageId
                Map<String, Object> img = find(library, "imageId", q.get("imageId"));
                if (img == null) return fail(404, "图片不存在");
                if (q.get("caption") == null) return fail(400, "缺少参数 caption");
                img.put("caption", q.get("caption"));
                return ok(obj("error", "", "imageId", img.get("imageId"), "caption", img.get("caption")));
            }
        }
    }

    /** Port 80: the discover list and the files under www/. */
    Reply www(String method, String path) throws IOException {
        if (!method.equals("GET")) return new Reply(405, "text/plain", new byte[0]);
        if (path.equals("/app/show")) return ok(discover);
        File root = new File(data, "www").getCanonicalFile(), f = new File(root, path).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator))
            return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        String n = f.getName(), type = n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    // ------------------------------------------------------------------ helpers on the data

    Map<String, Object> folder(String user, String name) {
        List<Map<String, Object>> mine = folders.get(user);
        if (mine == null) folders.put(user, mine = new ArrayList<>());
        Map<String, Object> f = obj("rid", nextRid++, "name", name, "images", new ArrayList<String>());
        mine.add(f);
        return f;
    }

    static Map<String, Object> creativeOut(Map<String, Object> img) {
        return pick(img, "imageId", "thumbUrl", "imageSize", "caption", "location");
    }

    /** The picture of a creative or news image id, as the viewers show it; null for an unknown id. */
    String imageUrl(String id) {
        Map<String, Object> c = find(creativeImages, "imageId", id);
        if (c != null) return str(c.get("thumbUrl"));
        Map<String, Object> n = find(newsImages, "imageId", id);
        if (n == null) return null;
        String file = str(n.get("imageFile"));   // the rule of the app (SinglePic Item)
        return "http://pictures.photo-agency.example/thumbs/" + (file.startsWith("imgs/") ? file : n.get("imageSource") + "/imgs/" + file);
    }

    String imageSize(String id) {
        Map<String, Object> c = find(creativeImages, "imageId", id);
        return str((c != null ? c : find(newsImages, "imageId", id)).get("imageSize"));
    }

    static Reply paged(List<Object> all, Map<String, String> q, int perPage) {
        List<Object> page = page(all, q, perPage);
        return page == null ? fail(400, "分页参数错误") : ok(page);
    }

    /** A page of a list by currPage (1..) and imgCountPerPage; past the end: []; bad numbers: null. */
    static List<Object> page(List<Object> all, Map<String, String> q, int perPage) {
        int page, size;
        try {
            page = q.containsKey("currPage") ? Integer.parseInt(q.get("currPage").trim()) : 1;
            size = q.containsKey("imgCountPerPage") ? Integer.parseInt(q.get("imgCountPerPage").trim()) : perPage;
        } catch (NumberFormatException e) {
            return null;
        }
        if (page < 1 || size < 1) return null;
        long from = (long) (page - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    static Comparator<Map<String, Object>> newestFirst(final String key) {
        return (a, b) -> Long.compare(num(b.get(key)), num(a.get(key)));
    }

    static Object day(Object ms) { return Instant.ofEpochMilli(num(ms)).atZone(ZONE).toLocalDate(); }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
        if (value == null) return null;
        for (Map<String, Object> m : l) if (String.valueOf(m.get(key)).equals(String.valueOf(value))) return m;
        return null;
    }

    static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) if (m.containsKey(k)) out.put(k, m.get(k));
        return out;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked") static List<Map<String, Object>> list(Object o) { return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o; }
    @SuppressWarnings("unchecked") static List<String> strings(Object o) { return o == null ? new ArrayList<String>() : (List<String>) o; }
    @SuppressWarnings("unchecked") static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }
    static String str(Object o) { return o == null ? "" : String.valueOf(o); }
    static String nz(String s) { return s == null ? "" : s; }
    static long num(Object o) { return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o)); }

    Object read(String name) throws IOException {
        File f = new File(data, name);
        try {
            return Json.read(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new IOException(f + ": " + e.getMessage(), e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    static String charsetOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                String cs = p.substring(8).replace("\"", "").trim();
                if (Charset.isSupported(cs)) return cs;
            }
        }
        return "UTF-8";
    }

    static void form(String raw, String charset, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
    }

    // ------------------------------------------------------------------ JSON: Map, List, String, Long, Double, Boolean, null

    static final class Json {
        final String s;
        int i;

        private Json(String s) { this.s = s; }

        static Object read(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error("end of text expected");
            return v;
        }

        Object value() {
            ws();
            if (i >= s.length()) throw error("value expected");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    if (!eat(':')) throw error("':' expected");
                    m.put(k, value());
                    ws();
                } while (eat(','));
                if (!eat('}')) throw error("'}' expected");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (eat(']')) return l;
                do { l.add(value()); ws(); } while (eat(','));
                if (!eat(']')) throw error("']' expected");
                return l;
            }
            if (c == '"') return string();
            for (String lit : new String[] {"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("value expected");
            try {
                return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw error("bad number " + n);
            }
        }

        String string() {
            if (!eat('"')) throw error("string expected");
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);   // " \ /
                }
            }
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        boolean eat(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object v : (List<?>) o) { b.append(sep); write(v, b); sep = ","; }
                b.append(']');
            } else if (o instanceof String) {
                quote((String) o, b);
            } else {
                b.append(o);   // Number, Boolean, null
            }
        }

        static void quote(String v, StringBuilder b) {
            b.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
