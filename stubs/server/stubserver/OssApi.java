/*
 * Stand-in test server replacing the app's image store (Alibaba OSS) and the backend's STS token
 * endpoints. The OSS client, given this server's "http://127.0.0.1:PORT" as endpoint, sends
 * PUT/GET /bucket/key (path style, when it recognises the host as an IP) or /key (when it does
 * not, e.g. on a plain JVM below API 29); both are served. A key ending in an image-processing
 * suffix such as "@140w_100h.jpg" returns the stored image scaled to that size. Signatures are
 * not checked.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class OssApi implements StubServer.Api {

    /** Every path that is not an API or static path names an object. */
    private static final String OBJECT_PATH = "(?!api/|Search/|static/)(.+)";
    private static final Pattern SIZE_W = Pattern.compile("(\\d+)w");
    private static final Pattern SIZE_H = Pattern.compile("(\\d+)h");
    private static final Pattern FORMAT = Pattern.compile("\\.(jpg|jpeg|png|bmp|gif)$");
    /** How long an STS token lasts. */
    private static final long TOKEN_SECONDS = 3600;

    private State state;

    public void register(StubServer s) {
        state = s.state;
        Handler token = new Handler() {
            public Reply handle(Call c) {
                return stsToken(c);
            }
        };
        s.route("GET", "api/v1/pictoken/headImg", token);
        s.route("GET", "api/v1/meidcaltoken/(upload|download)/(\\d+)", token);
        s.route("PUT", OBJECT_PATH, new Handler() {
            public Reply handle(Call c) {
                // The object is kept under the path exactly as sent, bucket segment included, and
                // any Content-Type the client sent is dropped; later reads take their type from
                // the key's extension, whereas OSS returns the Content-Type stored at upload.
                state.objects.put(c.path, c.raw);
                return withOssHeaders(Reply.bytes(200, new byte[0], "application/xml"), c.raw);
            }
        });
        s.route("GET", OBJECT_PATH, new Handler() {
            public Reply handle(Call c) throws Exception {
                return get(c.path);
            }
        });
        s.route("HEAD", OBJECT_PATH, new Handler() {
            public Reply handle(Call c) throws Exception {
                return get(c.path);
            }
        });
        s.route("DELETE", OBJECT_PATH, new Handler() {
            public Reply handle(Call c) {
                String key = find(c.path);
                if (key != null) {
                    state.objects.remove(key);
                }
                return Reply.bytes(204, new byte[0], "application/xml");
            }
        });
    }

    /** STS credentials as TokenInfo reads them; expiration is ISO 8601 UTC as STS gives it. */
    @SuppressWarnings("unchecked")
    private Reply stsToken(Call c) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject o = new JsonObject();
        o.addProperty("accessKeyId", "STS." + state.token(8));
        o.addProperty("accessKeySecret", state.token(16));
        o.addProperty("securityToken", state.token(32));
        o.addProperty("expiration", iso.format(new Date(System.currentTimeMillis() + TOKEN_SECONDS * 1000)));
        o.addProperty("purpose", c.path);
        state.extra("stsTokens", ArrayList.class).add(o);
        return Reply.json(o);
    }

    private Reply get(String path) throws Exception {
        String key = find(path);
        int at = path.lastIndexOf('@');
        if (key == null && at > 0) {
            String original = find(path.substring(0, at));
            if (original != null) {
                byte[] scaled = scale(state.objects.get(original), path.substring(at + 1));
                if (scaled == null) {
                    return ossError(400, "InvalidArgument", "the object is not an image: " + path);
                }
                return withOssHeaders(Reply.bytes(200, scaled, contentType(path)), scaled);
            }
        }
        if (key == null) {
            return ossError(404, "NoSuchKey", "The specified key does not exist: " + path);
        }
        byte[] data = state.objects.get(key);
        return withOssHeaders(Reply.bytes(200, data, contentType(key)), data);
    }

    /** The stored key for a path, with or without its leading bucket segment; null if none. */
    private String find(String path) {
        if (state.objects.containsKey(path)) {
            return path;
        }
        int slash = path.indexOf('/');
        if (slash > 0 && state.objects.containsKey(path.substring(slash + 1))) {
            return path.substring(slash + 1);
        }
        // A bare key also matches a stored key under any one bucket segment, so buckets do not
        // keep separate key spaces here as they do in OSS.
        for (String k : state.objects.keySet()) {
            if (k.endsWith("/" + path) && k.indexOf('/') == k.length() - path.length() - 1) {
                return k;
            }
        }
        return null;
    }

    /** Scales an image to the spec's width and height ("140w_100h.jpg"); one side alone keeps the ratio. */
    static byte[] scale(byte[] data, String spec) throws Exception {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
        if (src == null) {
            return null;
        }
        Matcher mw = SIZE_W.matcher(spec);
        Matcher mh = SIZE_H.matcher(spec);
        int w = mw.find() ? Integer.parseInt(mw.group(1)) : 0;
        int h = mh.find() ? Integer.parseInt(mh.group(1)) : 0;
        if (w == 0 && h == 0) {
            w = src.getWidth();
            h = src.getHeight();
        } else if (w == 0) {
            w = Math.max(1, src.getWidth() * h / src.getHeight());
        } else if (h == 0) {
            h = Math.max(1, src.getHeight() * w / src.getWidth());
        }
        Matcher mf = FORMAT.matcher(spec);
        String format = mf.find() ? mf.group(1).replace("jpg", "jpeg") : "png";
        boolean opaque = format.equals("jpeg") || format.equals("bmp");
        BufferedImage out = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, opaque ? Color.WHITE : null, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, format, bytes);
        return bytes.toByteArray();
    }

    private static String contentType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) {
            return "image/png";
        }
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (k.endsWith(".gif") || k.endsWith(".bmp")) {
            return "image/" + k.substring(k.lastIndexOf('.') + 1);
        }
        return "application/octet-stream";
    }

    private Reply withOssHeaders(Reply r, byte[] data) {
        return r.header("ETag", "\"" + State.md5(data).toUpperCase(Locale.ROOT) + "\"")
                .header("x-oss-request-id", state.token(12));
    }

    private Reply ossError(int status, String code, String message) {
        String requestId = state.token(12);
        // HostId is the fixed text stub, where OSS puts the bucket's host name.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message><RequestId>" + requestId
                + "</RequestId><HostId>stub</HostId></Error>";
        return Reply.bytes(status, xml.getBytes(StandardCharsets.UTF_8), "application/xml")
                .header("x-oss-request-id", requestId);
    }

    /** The STS tokens handed out so far (each as sent). */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> tokens(State state) {
        return state.extra("stsTokens", ArrayList.class);
    }
}
