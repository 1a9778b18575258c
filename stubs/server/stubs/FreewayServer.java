/*
 * Replacement server for the hosts the app reads and that can't be reached here
 * (app.roadinfo.example, pda.freeway.gov.tw, 1968.freeway.gov.tw, app.provider.example).
 * One JDK HttpServer on localhost answers them by host and path; the JVM's http.proxyHost and
 * http.proxyPort point the app's HTTP at it, so the app's URLs stay as written. Every page is
 * rendered from roads.txt beside this file.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * start loads roads.txt once into roads, keyed by each road's first id, and into incidents, then
 * answers every request through handle, which picks a page by the Host header and path and gives
 * 404 "Not Found" for anything unmatched and for an unknown road or camera. The roadInfo paths
 * answer only for roads marked private, and a road marked blocked gets the blocked page in place
 * of its table. A camera stream runs until a write fails or its thread is interrupted. register
 * appends each posted gcm_token to tokens, which callers can read afterwards.
 */
public class FreewayServer {
    /** Tokens that register.php has kept, in the order they came. */
    public static final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer server;

    static class Road {
        String name, id1, id2;
        boolean servedPrivately, blocked;
        List<String[]> rows = new ArrayList<>();
    }

    private static final Map<String, Road> roads = new LinkedHashMap<>();
    private static final List<String[]> incidents = new ArrayList<>();

    /** Starts the server once and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", FreewayServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    private static void load() throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(
                FreewayServer.class.getResourceAsStream("roads.txt"), StandardCharsets.UTF_8));
        Road road = null;
        for (String line; (line = br.readLine()) != null; ) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("road")) {
                road = new Road();
                road.name = f[1];
                road.id1 = f[2];
                road.id2 = f[3];
                road.servedPrivately = line.contains(" private");
                road.blocked = line.contains(" blocked");
                roads.put(road.id1, road);
            } else if (f[0].equals("incident")) {
                incidents.add(f);
            } else if (f[0].equals("exit") || f[0].equals("cctv") || f[0].equals("nocctv")) {
                road.rows.add(f);
            }
        }
        br.close();
    }

    private static Road roadById2(String id2) {
        for (Road road : roads.values())
            if (road.id2.equals(id2))
                return road;
        return null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            String query = ex.getRequestURI().getQuery();
            Matcher m;
            if (host.equals("app.roadinfo.example") && (m = match("/freeway/roadInfo1/(.+)\\.htm", path)) != null) {
                Road road = roads.get(m.group(1));
                send(ex, road != null && road.servedPrivately ? cctvList(road) : null);
            } else if (host.equals("pda.freeway.gov.tw") && path.equals("/m/service/CctvList.ashx")
                    && (m = match("area=all&roadId=(.+)", query)) != null) {
                send(ex, cctvList(roads.get(m.group(1))));
            } else if (host.equals("app.roadinfo.example") && (m = match("/freeway/roadInfo2/(.+)\\.htm", path)) != null) {
                Road road = roadById2(m.group(1));
                send(ex, road != null && road.servedPrivately ? sections(road) : null);
            } else if (host.equals("1968.freeway.gov.tw") && (m = match("/traffic/getsectraffic/fid/(.+)/from/0/end/999999", path)) != null) {
                send(ex, sections(roadById2(m.group(1))));
            } else if (host.equals("1968.freeway.gov.tw") && path.equals("/incident/getallincs")) {
                send(ex, incidents());
            } else if (host.equals("1968.freeway.gov.tw") && path.equals("/traffic/map")) {
                send(ex, map());
            } else if (host.equals("1968.freeway.gov.tw") && (m = match("/tsv/getpdacctv/uid/(.+)", path)) != null) {
                stream(ex, m.group(1));
            } else if (host.equals("app.provider.example") && path.equals("/gcm/register.php")) {
                register(ex);
            } else {
                send(ex, null);
            }
        } catch (IOException e) {
            // The client went away, as a camera viewer does when it closes its stream.
        } finally {
            ex.close();
        }
    }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s == null ? "" : s);
        return m.matches() ? m : null;
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String blockedPage() {
        return "<html><body><h1>Blocked because of IPS attack</h1></body></html>";
    }

    /** Exit and camera rows; a camera's id goes in the fifth dash-separated field, its dashes as '*'. */
    private static String cctvList(Road road) {
        if (road == null)
            return null;
        if (road.blocked)
            return blockedPage();
        StringBuilder sb = new StringBuilder("<html><body><table>\n");
        int n = 0;
        for (String[] f : road.rows) {
            if (f[0].equals("exit"))
                sb.append("<tr><td class='locRow'>").append(f[1]).append("</td></tr>\n");
            else if (f[0].equals("cctv"))
                sb.append(String.format("<tr><td class='cctvRow' id='cctv-%d-%s-%s-%s'>%s</td></tr>\n",
                        ++n, f[1], road.id1, f[2].replace('-', '*'), f[3]));
            else
                sb.append("<tr><td class='noCctv'></td></tr>\n");
        }
        return sb.append("</table></body></html>").toString();
    }

    /** One row per section between two exits: left speed, "A(km) - B(km)", right speed; then a source row. */
    private static String sections(Road road) {
        if (road == null)
            return null;
        if (road.blocked)
            return blockedPage();
        StringBuilder sb = new StringBuilder("<html><body><table>\n");
        String[] from = null;
        for (String[] f : road.rows) {
            if (!f[0].equals("exit"))
                continue;
            if (from != null && from.length >= 5)
                sb.append(String.format("<tr><td class='speedLeft'>%s</td><td class='sec_name'>%s(%s) - %s(%s)</td>"
                        + "<td class='speedRight'>%s</td></tr>\n", from[3], from[1], from[2], f[1], f[2], from[4]));
            from = f;
        }
        return sb.append("<tr><td colspan='3'>資料來源：高速公路局</td></tr>\n</table></body></html>").toString();
    }

    private static String incidents() {
        StringBuilder sb = new StringBuilder("<html><body>\n");
        for (String[] f : incidents)
            sb.append(String.format("<div class='inc_free'><img src='/img/inc.png' align='absmiddle'><a>%s</a>"
                    + "<span class='inc_miles'>%s</span><span class='inc_dir'>%s</span>"
                    + "<span class='inc_time'>%s</span><span class='inc_info'>%s</span></div>\n",
                    f[1], f[2], f[3], f[4], f[5]));
        return sb.append("</body></html>").toString();
    }

    /** The traffic map: every section of every road, coloured by its speeds. */
    private static String map() {
        StringBuilder sb = new StringBuilder("<html><body><h1>即時路況圖</h1>\n");
        for (Road road : roads.values())
            sb.append("<h2>").append(road.name).append("</h2>").append(sections(road).replaceAll("</?(html|body)>", ""));
        return sb.append("</body></html>").toString();
    }

    /** A multipart JPEG stream of frames made for the camera, until the client closes it. */
    private static void stream(HttpExchange ex, String cameraId) throws IOException {
        boolean known = false;
        for (Road road : roads.values())
            for (String[] f : road.rows)
                known |= f[0].equals("cctv") && f[2].equals(cameraId);
        if (!known) {
            send(ex, null);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        Color color = cameraColor(cameraId);
        for (int frame = 0; ; frame++) {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.WHITE);
            g.fillRect(frame * 8 % 160, 110, 8, 10);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            os.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            jpeg.writeTo(os);
            os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            os.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Each camera's frames have their own colour, so a viewer can tell whose stream it shows. */
    public static Color cameraColor(String cameraId) {
        return Color.getHSBColor((cameraId.hashCode() & 0xffff) / 65536f, 0.8f, 0.8f);
    }

    /** Keeps the token that GcmRegistrationService posts; a body without one is an error. */
    private static void register(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; )
            body.write(buf, 0, n);
        Matcher m = Pattern.compile("\"gcm_token\"\\s*:\\s*\"([^\"]+)\"").matcher(body.toString("UTF-8"));
        byte[] reply;
        if (m.find()) {
            tokens.add(m.group(1));
            reply = "OK".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
        } else {
            reply = "ERROR: no gcm_token".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, reply.length);
        }
        ex.getResponseBody().write(reply);
    }
}
