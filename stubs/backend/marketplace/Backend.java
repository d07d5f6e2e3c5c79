// Stand-in for the marketplace backend (https://www.marketplace.example/), a server that can't be had here.
// It does the real work (shops, search, owners, uploads, ratings, payment requests...) on an in-memory store
// seeded from stubs/backend/seed.txt (system property backend.seed), over HTTPS with com.sun.net.httpserver.
package marketplace;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
  @SuppressWarnings("serial")
  static class Row extends LinkedHashMap<String, String> {
    String g(String k) { return getOrDefault(k, ""); }
    Row with(String... kv) { for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1]); return this; }
  }

  /** An error reply: code is an index into R.array.errorcodes. */
  @SuppressWarnings("serial")
  static class Fail extends RuntimeException {
    final int code;
    Fail(int code) { super("error " + code, null, false, false); this.code = code; }
  }

  static final Map<String, List<Row>> db = new HashMap<>();
  static final Map<String, byte[]> images = new HashMap<>(); // "shops/1.jpg", "items/4/2.jpg"...
  static final List<String> log = new ArrayList<>();
  static final Random random = new Random();
  static final String ALL = "\u0643\u0644 \u0627\u0644\u0627\u0642\u0633\u0627\u0645"; // "all departments"
  static final String SHOP = "subcategoryid name description distance rating latitude longitude phone";
  static final String ITEM = "id departmentid name price album description";
  static final String USER = "id username useremail userphone password";
  static boolean fawry, seeded;
  static int seq, drops;
  static HttpsServer server;
  static ExecutorService pool;

  /** Listens on 127.0.0.1:${backend.port:443} with the PKCS12 ${backend.keystore:target/backend.p12}. */
  public static synchronized void start() {
    if (server != null) return;
    try {
      if (!seeded) reset();
      char[] pw = "backend".toCharArray();
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) { ks.load(in, pw); }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, pw);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
      s.setHttpsConfigurator(new HttpsConfigurator(ssl));
      s.createContext("/", Backend::exchange);
      pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
      s.setExecutor(pool);
      s.start();
      server = s;
    } catch (Exception e) {
      throw new IllegalStateException("backend stand-in failed to start: " + e, e);
    }
  }

  public static synchronized void stop() {
    if (server != null) { server.stop(0); pool.shutdownNow(); }
    server = null;
  }

  /** Fresh store from the seed: images generated again, uploads dropped, switches off, request log cleared. */
  public static synchronized void reset() {
    System.setProperty("java.awt.headless", "true");
    db.clear(); images.clear(); log.clear();
    fawry = false; seq = 1000; drops = 0;
    Path seed = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.txt"));
    try {
      for (String line : Files.readAllLines(seed, UTF_8)) {
        if (line.isBlank() || line.startsWith("#")) continue;
        String[] f = line.split("\t");
        Row r = new Row();
        for (int i = 1; i < f.length; i++) { int e = f[i].indexOf('='); r.put(f[i].substring(0, e), f[i].substring(e + 1)); }
        t(f[0]).add(r);
      }
    } catch (Exception e) {
      throw new IllegalStateException("backend stand-in: cannot read seed " + seed.toAbsolutePath() + ": " + e, e);
    }
    for (Row s : t("shops")) if (filled(s)) images.put("shops/" + s.g("id") + ".jpg", jpeg("s" + s.g("id")));
    for (Row b : t("banners")) images.put("banners/" + b.g("id") + ".jpg", jpeg("b" + b.g("id")));
    for (Row i : t("items")) for (String n : album(i)) images.put("items/" + i.g("id") + "/" + n, jpeg(i.g("id") + n));
    seeded = true;
  }

  public static synchronized void setpaid(String ownerid, boolean paid) { known("owners", ownerid).put("paid", paid ? "1" : "0"); }

  /** Approves the shop's advertisement at that price. */
  public static synchronized void approveadvertisement(String shopid, String price) { known("shops", shopid).put("advertisement", price); }

  /** On: paymentrequest answers "fawrytext" instead of "paymenttext". */
  public static synchronized void setfawry(boolean on) { fawry = on; }

  /** The next n text requests get no reply: their connection is closed, as a dropped one is. */
  public static synchronized void drop(int n) { drops = n; }

  static synchronized boolean dropped() { if (drops == 0) return false; drops--; return true; }

  /** A copy of a table's rows (owners, shops, items, comments, ratings, followers, reports, resets, payments...). */
  public static synchronized List<Map<String, String>> table(String name) {
    List<Map<String, String>> copy = new ArrayList<>();
    for (Row r : t(name)) copy.add(new LinkedHashMap<>(r));
    return copy;
  }

  /** Every text page asked, as "page?body", in order. */
  public static synchronized List<String> requests() { return new ArrayList<>(log); }

  public static void main(String[] args) throws InterruptedException {
    start();
    System.out.println("marketplace backend stand-in listening on https://127.0.0.1:" + port() + "/ (www.marketplace.example)");
    Thread.currentThread().join();
  }

  static int port() { return Integer.getInteger("backend.port", 443); }

  static void exchange(HttpExchange x) {
    try {
      byte[] body = x.getRequestBody().readAllBytes();
      String path = x.getRequestURI().getPath();
      if (path.startsWith("/app/") && dropped()) return;
      if (path.startsWith("/app/") && path.endsWith(".php")) {
        send(x, 200, "application/json; charset=utf-8", text(path.substring(5, path.length() - 4), new String(body, UTF_8)).getBytes(UTF_8));
      } else { // images: GET or POST alike
        byte[] img = image(path.substring(1));
        if (img == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(x, 200, "image/jpeg", img);
      }
    } catch (Exception e) {
      try { x.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
    } finally { x.close(); }
  }

  static void send(HttpExchange x, int status, String type, byte[] out) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, out.length);
    x.getResponseBody().write(out);
  }

  static synchronized byte[] image(String path) { return images.get(path); }

  /** One text page: a form body k=v&k=v, each value URL-decoded, as a web server's form parser does. */
  static synchronized String text(String page, String body) {
    log.add(page + "?" + body);
    Map<String, String> p = new HashMap<>();
    for (String part : body.split("&")) {
      if (part.isEmpty()) continue;
      int e = part.indexOf('=');
      String k = e < 0 ? part : part.substring(0, e), v = e < 0 ? "" : part.substring(e + 1);
      try { v = URLDecoder.decode(v, UTF_8); } catch (IllegalArgumentException ignored) { }
      p.put(k, v);
    }
    List<String> out = new ArrayList<>();
    try {
      out.add(0, o("status", "success", "action", page(page, p, out)));
    } catch (Fail f) {
      out = List.of(o("status", "error", "code", "" + f.code));
    } catch (RuntimeException e) { // malformed data
      out = List.of(o("status", "error", "code", "3"));
    }
    return arr(out);
  }

  static String page(String page, Map<String, String> p, List<String> out) {
    switch (page) {
      case "banners": {
        String sub = need(p, "subcategoryid");
        List<String> l = new ArrayList<>();
        for (Row b : t("banners")) {
          Row s = find("shops", "id", b.g("shopid"));
          if (s != null && filled(s) && (sub.equals("0") || sub.equals(s.g("subcategoryid")))) l.add(banner(b, view(s, p)));
        }
        boolean shops = !l.isEmpty();
        if (!shops) for (Row b : t("banners")) if (b.g("shopid").isEmpty()) l.add(banner(b, new Row()));
        Collections.addAll(out, arr(l), arr(List.of(q(shops ? "1" : "0"))));
        return "bannerstext";
      }
      case "subcategories": {
        out.add(arr(where("subcategories", "categoryid", need(p, "categoryid")).stream().map(c -> o("id", c.g("id"), "name", c.g("name"),
            "count", "" + t("shops").stream().filter(s -> filled(s) && c.g("id").equals(s.g("subcategoryid"))).count())).toList()));
        return "subcategoriestext";
      }
      case "shops":
      case "search": {
        boolean search = page.equals("search");
        String sub = search ? "" : need(p, "subcategoryid"), kw = opt(p, "searchkeyword").toLowerCase();
        String st = opt(p, "searchstate"), sc = search ? opt(p, "searchsubcategory") : sub;
        List<String> l = new ArrayList<>();
        for (Row s : t("shops")) {
          if (!filled(s) || !st.isEmpty() && !st.equals(s.g("stateid")) || !sc.isEmpty() && !sc.equals(s.g("subcategoryid"))) continue;
          if (kw.isEmpty() || s.g("name").toLowerCase().contains(kw) || s.g("description").toLowerCase().contains(kw))
            l.add(obj(view(s, p), "id " + SHOP));
        }
        out.add(arr(l));
        return "shopstext";
      }
      case "details": {
        String id = row("shops", need(p, "shopid"), 10).g("id");
        List<String> deps = departments(id);
        deps.add(0, o("id", "0", "name", ALL, "count", "" + where("items", "shopid", id).size()));
        Collections.addAll(out, arr(deps), items("shopid", id), comments(id));
        return "detailstext";
      }
      case "departments": {
        if (!opt(p, "departmentid").isEmpty()) out.add(items("departmentid", row("departments", p.get("departmentid"), 11).g("id")));
        else out.add(items("shopid", row("shops", need(p, "shopid"), 10).g("id")));
        return "departmentstext";
      }
      case "statistics": {
        Row s = row("shops", need(p, "shopid"), 10);
        String type = need(p, "type");
        if (!List.of("views", "maps", "calls").contains(type)) throw new Fail(3);
        s.put(type, "" + (num(s.g(type)) + 1));
        out.add("[]"); return "statisticstext";
      }
      case "comments": {
        String id = row("shops", need(p, "shopid"), 10).g("id");
        if (opt(p, "description").isBlank()) throw new Fail(9);
        add("comments", "shopid", id, "deviceid", opt(p, "deviceid"), "description", p.get("description"));
        out.add(comments(id));
        return "commentstext";
      }
      case "ratings": {
        String id = row("shops", need(p, "shopid"), 10).g("id"), dev = opt(p, "deviceid");
        int r = Integer.parseInt(need(p, "rating"));
        if (r < 1 || r > 5) throw new Fail(3);
        t("ratings").removeIf(x -> id.equals(x.g("shopid")) && dev.equals(x.g("deviceid")));
        t("ratings").add(new Row().with("shopid", id, "deviceid", dev, "rating", "" + r));
        out.add(arr(List.of(q(rating(id)))));
        return "ratingstext";
      }
      case "reports": {
        String id = row("shops", need(p, "shopid"), 10).g("id");
        String item = mine("items", need(p, "itemid"), id, 12).g("id");
        add("reports", "shopid", id, "itemid", item, "deviceid", opt(p, "deviceid"), "report", need(p, "report"));
        out.add("[]"); return "reportstext";
      }
      case "following": {
        String id = row("shops", need(p, "shopid"), 10).g("id"), dev = opt(p, "deviceid"), type = need(p, "type");
        if (!type.equals("yes") && !type.equals("no")) throw new Fail(3);
        t("followers").removeIf(x -> id.equals(x.g("shopid")) && dev.equals(x.g("deviceid")));
        if (type.equals("yes")) t("followers").add(new Row().with("shopid", id, "deviceid", dev));
        out.add("[]"); return "followingtext";
      }
      case "signin": {
        String name = need(p, "username"), password = need(p, "password");
        Row u = find("owners", "username", name);
        if (u == null || !u.g("password").equals(password)) throw new Fail(5);
        if (!opt(p, "deviceid").isEmpty()) u.put("deviceid", p.get("deviceid"));
        out.add(obj(u, USER));
        return u.g("paid").equals("1") ? "signintext" : "expiredtext";
      }
      case "signup": {
        String name = need(p, "username"), email = need(p, "useremail"), phone = need(p, "userphone"), pw = need(p, "password");
        if (find("owners", "username", name) != null) throw new Fail(6);
        if (find("owners", "useremail", email) != null) throw new Fail(7);
        Row u = add("owners", "username", name, "password", pw, "useremail", email, "userphone", phone,
            "salescode", opt(p, "salescode"), "deviceid", opt(p, "deviceid"), "paid", "0");
        add("shops", "ownerid", u.g("id"), "subcategoryid", "null", "stateid", "null", "name", "", "description", "", "phone", "",
            "latitude", "", "longitude", "", "views", "0", "maps", "0", "calls", "0", "advertisement", "-1");
        out.add(obj(u, USER));
        return "signuptext";
      }
      case "reset": {
        Row u = find("owners", "useremail", need(p, "useremail").trim());
        if (u == null) throw new Fail(8);
        add("resets", "ownerid", u.g("id"), "useremail", u.g("useremail"), "time", "" + System.currentTimeMillis());
        out.add("[]"); return "resettext";
      }
      case "ownerpanel": {
        Row s = ownershop(row("owners", need(p, "ownerid"), 3), true);
        String id = s.g("id");
        String f = "" + where("followers", "shopid", id).size(); // then the advertisement: -1 none, 0 requested, else its price
        Collections.addAll(out, shop(s), arr(departments(id)), items("shopid", id), comments(id),
            arr(Stream.of(s.g("views"), s.g("maps"), s.g("calls"), f, s.getOrDefault("advertisement", "-1")).map(Backend::q).toList()));
        return "ownerpaneltext";
      }
      case "ownerpanelupdate": return update(need(p, "table"), row("shops", need(p, "shopid"), 10), p, out);
      case "ownerpaneldelete": return delete(need(p, "table"), row("shops", need(p, "shopid"), 10), p, out);
      case "request": {
        row("shops", need(p, "shopid"), 10).put("advertisement", "0");
        out.add("[]"); return "requesttext";
      }
      case "paymentrequest": { // records the request only: the stand-in never records a payment itself
        String type = need(p, "typeid"), price;
        Row u = row("owners", need(p, "ownerid"), 3);
        if (type.equals("1")) price = "100";
        else if (type.equals("2")) {
          price = ownershop(u, false).getOrDefault("advertisement", "-1");
          if (price.equals("-1") || price.equals("0") || price.isEmpty()) throw new Fail(15);
        } else throw new Fail(3);
        String ref;
        do ref = "" + (100000000 + random.nextInt(900000000)); while (find("payments", "reference", ref) != null);
        add("payments", "reference", ref, "typeid", type, "ownerid", u.g("id"), "price", price);
        out.add(arr(List.of(q(ref), q(price))));
        return fawry ? "fawrytext" : "paymenttext";
      }
      default: throw new Fail(2);
    }
  }

  static String update(String table, Row s, Map<String, String> p, List<String> out) {
    String id = s.g("id"), rec = p.getOrDefault("recordid", "0");
    switch (table) {
      case "shops": {
        String st = opt(p, "stateid"), sc = opt(p, "subcategoryid");
        if (find("states", "id", st) == null || find("subcategories", "id", sc) == null) throw new Fail(14);
        byte[] img = p.containsKey("image") ? decode(p.get("image")) : null;
        s.with("stateid", st, "subcategoryid", sc);
        for (String k : List.of("name", "phone", "description", "latitude", "longitude")) if (p.containsKey(k)) s.put(k, p.get(k));
        if (img != null) images.put("shops/" + id + ".jpg", img);
        out.add(arr(List.of(shop(s))));
        return "editshopstext";
      }
      case "departments": {
        String name = need(p, "name");
        if (rec.equals("0")) add("departments", "shopid", id, "name", name);
        else mine("departments", rec, id, 11).put("name", name);
        out.add(arr(departments(id)));
        return "editdepartmentstext";
      }
      case "items": { // new images join the album (3 at most) under new names; existing ones are kept
        String dep = mine("departments", need(p, "departmentid"), id, 11).g("id");
        Row item = rec.equals("0") ? null : mine("items", rec, id, 12);
        String name = need(p, "name"), price = need(p, "price");
        List<byte[]> added = new ArrayList<>();
        for (int i = 1; i <= 9; i++) if (p.containsKey("image" + i)) added.add(decode(p.get("image" + i)));
        if (item == null) item = add("items", "shopid", id, "album", "null");
        item.with("departmentid", dep, "name", name, "price", price, "description", opt(p, "description"));
        List<String> album = album(item);
        for (byte[] img : added) {
          if (album.size() >= 3) break;
          String n = (++seq) + ".jpg";
          images.put("items/" + item.g("id") + "/" + n, img);
          album.add(n);
        }
        item.put("album", album.isEmpty() ? "null" : String.join(",", album));
        out.add(items("shopid", id));
        return "edititemstext";
      }
      default: throw new Fail(3);
    }
  }

  static String delete(String table, Row s, Map<String, String> p, List<String> out) {
    String id = s.g("id"), rec = need(p, "recordid");
    switch (table) {
      case "departments": {
        Row d = mine("departments", rec, id, 11);
        for (Row i : where("items", "departmentid", d.g("id"))) dropitem(i);
        t("departments").remove(d);
        out.add(arr(departments(id)));
        return "editdepartmentstext";
      }
      case "items":
        dropitem(mine("items", rec, id, 12));
        out.add(items("shopid", id));
        return "edititemstext";
      case "comments":
        t("comments").remove(mine("comments", rec, id, 3));
        out.add(comments(id));
        return "editcommentstext";
      case "albums": {
        Row item = mine("items", rec, id, 12);
        String name = need(p, "image");
        List<String> album = album(item);
        if (album.remove(name)) images.remove("items/" + item.g("id") + "/" + name);
        item.put("album", album.isEmpty() ? "null" : String.join(",", album));
        out.add(arr(List.of(q(item.g("id")), q(item.g("album")))));
        return "editalbumstext";
      }
      default: throw new Fail(3);
    }
  }

  static List<Row> t(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }

  static Row find(String table, String key, String value) {
    return t(table).stream().filter(r -> value != null && value.equalsIgnoreCase(r.get(key))).findFirst().orElse(null);
  }

  static List<Row> where(String table, String key, String value) { return t(table).stream().filter(r -> value.equals(r.get(key))).toList(); }

  static Row known(String table, String id) {
    Row r = find(table, "id", id);
    if (r == null) throw new IllegalArgumentException("backend stand-in: no " + table + " row " + id);
    return r;
  }

  static Row row(String table, String id, int code) { return mine(table, id, null, code); }

  /** The row with that id (belonging to the shop), or the error code. */
  static Row mine(String table, String id, String shopid, int code) {
    Row r = find(table, "id", id);
    if (r == null || shopid != null && !shopid.equals(r.g("shopid"))) throw new Fail(code);
    return r;
  }

  /** Appends a row, id max + 1. */
  static Row add(String table, String... kv) {
    long max = 0;
    for (Row r : t(table)) max = Math.max(max, num(r.g("id")));
    Row r = new Row().with("id", "" + (max + 1)).with(kv);
    t(table).add(r);
    return r;
  }

  static long num(String s) { try { return Long.parseLong(s); } catch (RuntimeException e) { return 0; } }

  static String need(Map<String, String> p, String k) {
    String v = p.get(k);
    if (v == null || v.isEmpty()) throw new Fail(3);
    return v;
  }

  /** An optional parameter; the app sends unset values as the text "null". */
  static String opt(Map<String, String> p, String k) {
    String v = p.getOrDefault(k, "");
    return v.equals("null") ? "" : v;
  }

  /** A filled shop has a state (a new owner's shop has "null"). */
  static boolean filled(Row s) { return !s.g("stateid").isEmpty() && !s.g("stateid").equals("null"); }

  static Row ownershop(Row u, boolean paid) {
    if (paid && !u.g("paid").equals("1")) throw new Fail(16);
    Row s = find("shops", "ownerid", u.g("id"));
    if (s == null) throw new Fail(10);
    return s;
  }

  static List<String> album(Row item) {
    List<String> l = new ArrayList<>();
    for (String n : item.g("album").split(",")) if (!n.isEmpty() && !n.equals("null")) l.add(n);
    return l;
  }

  static void dropitem(Row i) {
    for (String n : album(i)) images.remove("items/" + i.g("id") + "/" + n);
    t("items").remove(i);
  }

  /** The average of the shop's ratings, at most 2 decimals, "0" when unrated. */
  static String rating(String shopid) {
    List<Row> r = where("ratings", "shopid", shopid);
    if (r.isEmpty()) return "0";
    double sum = 0;
    for (Row x : r) sum += Double.parseDouble(x.g("rating"));
    return BigDecimal.valueOf(sum / r.size()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
  }

  /** A shop as lists show it: rating, great-circle km from the request's latitude/longitude. */
  static Row view(Row s, Map<String, String> p) {
    Row v = new Row();
    v.putAll(s);
    v.put("rating", rating(s.g("id")));
    try {
      double a = Math.toRadians(Double.parseDouble(p.getOrDefault("latitude", "0"))), b = Math.toRadians(Double.parseDouble(s.g("latitude")));
      double dl = Math.toRadians(Double.parseDouble(s.g("longitude")) - Double.parseDouble(p.getOrDefault("longitude", "0")));
      double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dl / 2), 2);
      v.put("distance", String.format(Locale.US, "%.2f", 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)))));
    } catch (RuntimeException e) { v.put("distance", ""); }
    return v;
  }

  static String banner(Row b, Row shop) {
    return obj(shop.with("shopid", shop.g("id"), "id", b.g("id")), "id shopid " + SHOP);
  }

  /** The owner's shop object: state and subcategory names, or "null" when unset. */
  static String shop(Row s) {
    Row st = find("states", "id", s.g("stateid")), sc = find("subcategories", "id", s.g("subcategoryid")), v = new Row();
    v.putAll(s);
    v.with("state", st == null ? "null" : st.g("name"), "subcategory", sc == null ? "null" : sc.g("name"));
    return obj(v, "id stateid state subcategoryid subcategory name phone description latitude longitude");
  }

  static List<String> departments(String shopid) {
    return new ArrayList<>(where("departments", "shopid", shopid).stream()
        .map(d -> o("id", d.g("id"), "name", d.g("name"), "count", "" + where("items", "departmentid", d.g("id")).size())).toList());
  }

  static String items(String key, String value) { return arr(where("items", key, value).stream().map(i -> obj(i, ITEM)).toList()); }

  static String comments(String shopid) {
    return arr(where("comments", "shopid", shopid).stream().map(c -> o("id", c.g("id"), "description", c.g("description"))).toList());
  }

  /** Uploaded Base64 (Android DEFAULT, with newlines); undecodable or empty: error 13. */
  static byte[] decode(String base64) {
    try {
      byte[] b = Base64.getMimeDecoder().decode(base64);
      if (b.length > 0) return b;
    } catch (IllegalArgumentException ignored) { }
    throw new Fail(13);
  }

  /** A small solid-colour JPEG whose colour follows the key. */
  static byte[] jpeg(String key) {
    try {
      BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f)));
      g.fillRect(0, 0, 80, 60);
      g.dispose();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "jpg", out);
      return out.toByteArray();
    } catch (Exception e) { throw new IllegalStateException(e); }
  }

  static String q(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (char c : (s == null ? "" : s).toCharArray()) {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c == '\n') b.append("\\n");
      else if (c == '\r') b.append("\\r");
      else if (c == '\t') b.append("\\t");
      else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    return b.append('"').toString();
  }

  static String o(String... kv) { Row r = new Row().with(kv); return obj(r, String.join(" ", r.keySet())); }

  static String obj(Row r, String keys) {
    StringJoiner j = new StringJoiner(",", "{", "}");
    for (String k : keys.split(" ")) j.add(q(k) + ":" + q(r.g(k)));
    return j.toString();
  }

  static String arr(List<String> l) { return "[" + String.join(",", l) + "]"; }
}
