/*
 * Stand-in for the kiosk's image server (img.kiosko.net), which can't be reached from here.
 * On loopback, at a free port, it answers GET /<yyyy>/<MM>/<dd>/es/<nom>.750.jpg with a JPEG cover
 * drawn from the request (the paper's file name and the date written on it); any other path
 * answers 404. The app reaches it through the JVM's http.proxyHost/http.proxyPort (asProxy).
 * The JPEG is sent as application/octet-stream: on the JVM, unlike Android, URLConnection.getContent()
 * turns image/jpeg into an ImageProducer, while for octet-stream it hands back the InputStream
 * that CarregarPortada reads.
 */
package kiosk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class KioskServer {

    private static final Pattern COVER = Pattern.compile("/(\\d{4})/(\\d{2})/(\\d{2})/es/(\\w+)\\.750\\.jpg");

    private final HttpServer server;

    public KioskServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Points the JVM's plain http:// requests at this server. */
    public KioskServer asProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher m = COVER.matcher(exchange.getRequestURI().getPath());
        if (!m.matches() || !"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] jpeg = cover(m.group(4), m.group(3) + "/" + m.group(2) + "/" + m.group(1));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, jpeg.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(jpeg);
        }
    }

    private static byte[] cover(String nom, String date) throws IOException {
        BufferedImage image = new BufferedImage(750, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF8E1));
        g.fillRect(0, 0, 750, 1000);
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 750, 220);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(nom, 40, 140);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
        g.drawString(date, 40, 520);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
