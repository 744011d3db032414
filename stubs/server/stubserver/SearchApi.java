/*
 * Stand-in test server replacing the app's backend: the two search endpoints (drug names and
 * hospitals) over data/drugs.json and data/hospitals.json. The keyword may come as a query
 * parameter (keyword, name, q, key), as a trailing path segment, or in a JSON body; page
 * (from 1) and size are optional. An empty keyword lists everything.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class SearchApi implements StubServer.Api {

    private static final String[] KEYWORD_KEYS = {"keyword", "name", "q", "key", "medicalName", "hospitalName"};

    private State state;

    public void register(StubServer s) {
        state = s.state;
        s.route("*", "Search/api/v1/medicament/search(?:/(.*))?", new Handler() {
            public Reply handle(Call c) {
                JsonArray drugs = new JsonArray();
                int id = 1;
                for (JsonElement name : state.data("drugs.json").getAsJsonArray()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id++);
                    o.addProperty("medicalName", name.getAsString());
                    drugs.add(o);
                }
                return Reply.json(search(c, drugs, "medicalName"));
            }
        });
        s.route("*", "Search/api/v1/hospital/search(?:/(.*))?", new Handler() {
            public Reply handle(Call c) {
                JsonArray hospitals = new JsonArray();
                int id = 1;
                for (JsonElement e : state.data("hospitals.json").getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("id", id++);
                    hospitals.add(o);
                }
                return Reply.json(search(c, hospitals, "hospitalName", "hospitalAddress"));
            }
        });
    }

    private static JsonArray search(Call c, JsonArray items, String... fields) {
        String keyword = keyword(c).toLowerCase();
        int page = positive(c.query.get("page"), 1);
        int size = positive(c.query.get("size"), 20);
        JsonArray out = new JsonArray();
        int skip = (page - 1) * size;
        for (JsonElement e : items) {
            boolean hit = keyword.isEmpty();
            for (String f : fields) {
                String v = Call.str(e.getAsJsonObject(), f);
                hit |= v != null && v.toLowerCase().contains(keyword);
            }
            if (hit && skip-- <= 0 && out.size() < size) {
                out.add(e);
            }
        }
        return out;
    }

    private static String keyword(Call c) {
        for (String k : KEYWORD_KEYS) {
            if (c.query.get(k) != null) {
                return c.query.get(k).trim();
            }
        }
        if (c.group(1) != null && !c.group(1).isEmpty()) {
            return c.group(1).trim();
        }
        for (String k : KEYWORD_KEYS) {
            if (c.str(k) != null) {
                return c.str(k).trim();
            }
        }
        return "";
    }

    private static int positive(String s, int fallback) {
        try {
            int n = Integer.parseInt(s);
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
