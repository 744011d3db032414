/*
 * Stand-in test server replacing the app's backend: the home-page endpoints (newest version,
 * articles and banner with paging, appointment messages with unread counts, the family health
 * feed) and the static files they point at (placeholder images, the APK download).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class HomeApi implements StubServer.Api {

    /** Non-banner articles per page: page 1 comes with article/index, page n from article/n. */
    public static final int ARTICLE_PAGE = 10;
    /** Rows of the family health feed per request. */
    public static final int FEED_PAGE = 20;

    private State state;

    public void register(StubServer s) {
        state = s.state;
        s.route("GET", "api/v1/version/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonObject v = state.version().deepCopy();
                v.addProperty("downloadLink", absolute(c, Call.str(v, "downloadLink")));
                return Reply.json(v);
            }
        });
        s.route("GET", "api/v1/article/index", new Handler() {
            public Reply handle(Call c) {
                JsonArray out = new JsonArray();
                for (JsonElement a : articles(c)) {
                    if (isBanner(a)) {
                        out.add(a);
                    }
                }
                out.addAll(articlePage(c, 1));
                return Reply.json(out);
            }
        });
        s.route("GET", "api/v1/article/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return Reply.json(articlePage(c, c.intGroup(1)));
            }
        });
        s.route("GET", "api/v1/message/list/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonArray out = new JsonArray();
                for (State.Message m : messagesOf(c.intGroup(1))) {
                    out.add(messageJson(m));
                }
                return Reply.json(out);
            }
        });
        s.route("GET", "api/v1/message/unread/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                int unread = 0;
                for (State.Message m : messagesOf(c.intGroup(1))) {
                    unread += m.read ? 0 : 1;
                }
                JsonObject o = new JsonObject();
                o.addProperty("unread", unread);
                return Reply.json(o);
            }
        });
        s.route("PUT", "api/v1/message/clearunread/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                for (State.Message m : messagesOf(c.intGroup(1))) {
                    m.read = true;
                }
                JsonObject o = new JsonObject();
                o.addProperty("unread", 0);
                return Reply.json(o);
            }
        });
        s.route("DELETE", "api/v1/message/delete/(\\d+)/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return deleteMessages(c.intGroup(1), c.intGroup(2));
            }
        });
        s.route("DELETE", "api/v1/message/delete/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return deleteMessages(c.intGroup(1), null);
            }
        });
        s.route("GET", "api/v1/message/(\\d+)/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return feed(c.intGroup(1), c.intGroup(2));
            }
        });
        s.route("GET", "static/placeholder/(\\d+)x(\\d+)/([^/]+)\\.(png|jpg)", new Handler() {
            public Reply handle(Call c) throws Exception {
                return placeholder(c.intGroup(1), c.intGroup(2), c.group(3), c.group(4));
            }
        });
        s.route("GET", "static/download/([^/]+)", new Handler() {
            public Reply handle(Call c) throws Exception {
                File f = new File(new File(state.dataDir(), "download"), c.group(1));
                if (!f.isFile()) {
                    return Reply.error(404, "no such file");
                }
                return Reply.bytes(200, Files.readAllBytes(f.toPath()), "application/vnd.android.package-archive");
            }
        });
    }

    // ---------------------------------------------------------------- articles

    /** data/articles.json with image paths made absolute for the caller. */
    private JsonArray articles(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.data("articles.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("articleImg", absolute(c, Call.str(a, "articleImg")));
            a.addProperty("listImg", absolute(c, Call.str(a, "listImg")));
            out.add(a);
        }
        return out;
    }

    private JsonArray articlePage(Call c, int page) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement a : articles(c)) {
            if (!isBanner(a)) {
                list.add(a);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * ARTICLE_PAGE; i >= 0 && i < list.size() && i < page * ARTICLE_PAGE; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static boolean isBanner(JsonElement article) {
        Integer b = Call.num(article.getAsJsonObject(), "isBanner");
        return b != null && b == 1;
    }

    /** A path starting with '/' becomes a URL on this server as the client addressed it. */
    static String absolute(Call c, String url) {
        return url != null && url.startsWith("/") ? c.base() + url : url;
    }

    private static Reply placeholder(int w, int h, String label, String format) throws Exception {
        if (w < 1 || h < 1 || w > 2000 || h > 2000) {
            return Reply.error(400, "bad size");
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((label.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 8)));
        g.drawString(label, w / 20, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String type = format.equals("jpg") ? "jpeg" : "png";
        ImageIO.write(img, type, out);
        return Reply.bytes(200, out.toByteArray(), "image/" + type);
    }

    // ---------------------------------------------------------------- messages and feed

    private List<State.Message> messagesOf(int userId) {
        List<State.Message> list = new ArrayList<State.Message>();
        for (State.Message m : state.messages) {
            if (m.userId == userId) {
                list.add(0, m);
            }
        }
        return list;
    }

    private Reply deleteMessages(int userId, Integer idAppointment) {
        int removed = 0;
        for (Iterator<State.Message> it = state.messages.iterator(); it.hasNext();) {
            State.Message m = it.next();
            if (m.userId == userId && (idAppointment == null || m.idAppointment == idAppointment)) {
                it.remove();
                removed++;
            }
        }
        if (idAppointment != null && removed == 0) {
            return Reply.error(404, "no such message");
        }
        JsonObject o = new JsonObject();
        o.addProperty("deleted", removed);
        return Reply.json(o);
    }

    static JsonObject messageJson(State.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("idAppointment", m.idAppointment);
        o.addProperty("type", m.type);
        o.addProperty("title", m.title);
        o.addProperty("context", m.context);
        o.addProperty("appointmentDate", m.appointmentDate);
        return o;
    }

    /** Readings of the user and of everyone in the user's families, newest first, from an offset. */
    private Reply feed(int userId, int offset) {
        List<State.HealthRecord> rows = new ArrayList<State.HealthRecord>();
        for (State.HealthRecord r : state.healthFeed) {
            if (r.userId == userId || state.sameFamily(userId, r.userId)) {
                rows.add(r);
            }
        }
        Collections.sort(rows, new Comparator<State.HealthRecord>() {
            public int compare(State.HealthRecord a, State.HealthRecord b) {
                int byDate = b.createDate.compareTo(a.createDate);
                return byDate != 0 ? byDate : b.id - a.id;
            }
        });
        JsonArray out = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + FEED_PAGE; i++) {
            State.HealthRecord r = rows.get(i);
            State.User u = state.user(r.userId);
            JsonObject o = new JsonObject();
            o.addProperty("userId", r.userId);
            o.addProperty("createBy", u == null ? 0 : u.create_by);
            o.addProperty("messageId", r.messageId);
            o.addProperty("nickName", u == null ? "" : u.nickName);
            o.addProperty("headImg", u == null ? "" : u.headImg);
            o.addProperty("date", r.createDate.substring(0, Math.min(10, r.createDate.length())));
            o.addProperty("time", r.createDate.length() >= 16 ? r.createDate.substring(11, 16) : "");
            o.add("indexObject", r.indexObject == null ? new JsonObject() : r.indexObject.deepCopy());
            out.add(o);
        }
        return Reply.json(out);
    }
}
