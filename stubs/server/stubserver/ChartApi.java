/*
 * Stand-in test server replacing the app's backend: the six health readings (sleep, steps, blood
 * sugar, blood pressure, weight, mood). A POST of a JSON array of readings stores them and answers
 * {lastUpdateDate}; a GET of kind/userId/since answers the user's readings changed after "since".
 * Every stored reading also goes to the family health feed (State.addHealthRecord).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class ChartApi implements StubServer.Api {

    /** The readings of one kind, in the order stored. */
    public static class Readings extends ArrayList<JsonObject> {
    }

    /** A kind of reading: URL name, feed kind, the keys a reading carries and which are numbers. */
    static final class Kind {
        final String path;
        final int feedKind;
        final String[] keys;
        final boolean onePerDay;

        Kind(String path, int feedKind, boolean onePerDay, String... keys) {
            this.path = path;
            this.feedKind = feedKind;
            this.onePerDay = onePerDay;
            this.keys = keys;
        }
    }

    static final Kind[] KINDS = {
        new Kind("bloodpressure", 1, false, "highPressure", "lowPressure", "pulse", "conditions"),
        new Kind("bloodsugars", 2, false, "bloodSugarsValue", "conditions"),
        new Kind("mood", 3, false, "mood"),
        new Kind("sleep", 4, true, "startTime", "wakeTime", "conditions"),
        new Kind("step", 5, true, "steps"),
        new Kind("weight", 6, false, "weight", "bodyfat", "bmi"),
    };

    private State state;

    public void register(StubServer s) {
        state = s.state;
        for (final Kind k : KINDS) {
            s.route("POST", "api/v1/" + k.path, new Handler() {
                public Reply handle(Call c) {
                    return upload(c, k);
                }
            });
            s.route("GET", "api/v1/" + k.path + "/(\\d+)/(.+)", new Handler() {
                public Reply handle(Call c) {
                    return since(c, k, c.intGroup(1), c.group(2));
                }
            });
        }
    }

    /** The stored readings of a kind ("sleep", "step", "bloodsugars", "bloodpressure", "weight", "mood"). */
    public static Readings readings(State state, String kind) {
        return state.extra("chart." + kind, Readings.class);
    }

    /** Whether the caller may read or write the readings of userId: self, same family, or a member the caller made. */
    private boolean allowed(State.User caller, int userId) {
        State.User u = state.user(userId);
        return u != null && (caller.id == userId || state.sameFamily(caller.id, userId) || u.create_by == caller.id);
    }

    private Reply upload(Call c, Kind k) {
        if (c.user == null) {
            return Reply.error(401, "login needed");
        }
        if (c.json == null || !c.json.isJsonArray()) {
            return Reply.error(400, "a JSON array of readings expected");
        }
        List<JsonObject> in = new ArrayList<JsonObject>();
        for (JsonElement e : c.json.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                return Reply.error(400, "a reading must be an object");
            }
            JsonObject r = e.getAsJsonObject();
            Integer userId = Call.num(r, "userId");
            String createDate = Call.str(r, "createDate");
            if (userId == null || createDate == null || createDate.length() < 10) {
                return Reply.error(400, "userId and createDate needed");
            }
            if (!allowed(c.user, userId)) {
                return Reply.error(403, "not your family");
            }
            in.add(r);
        }
        String now = State.now();
        Readings stored = readings(state, k.path);
        for (JsonObject r : in) {
            int userId = Call.num(r, "userId");
            String createDate = Call.str(r, "createDate");
            // Sleep and steps are kept one per day: the app sends the day's reading again when it changes.
            for (Iterator<JsonObject> it = stored.iterator(); k.onePerDay && it.hasNext();) {
                JsonObject old = it.next();
                if (Call.num(old, "userId") == userId
                        && Call.str(old, "createDate").substring(0, 10).equals(createDate.substring(0, 10))) {
                    it.remove();
                }
            }
            for (Iterator<State.HealthRecord> it = state.healthFeed.iterator(); k.onePerDay && it.hasNext();) {
                State.HealthRecord old = it.next();
                if (old.userId == userId && old.messageId == k.feedKind
                        && old.createDate.substring(0, 10).equals(createDate.substring(0, 10))) {
                    it.remove();
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", userId);
            o.addProperty("createDate", createDate);
            o.addProperty("updateDate", now);
            for (String key : k.keys) {
                o.add(key, value(r.get(key)));
            }
            stored.add(o);
            state.addHealthRecord(userId, k.feedKind, createDate, o.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("lastUpdateDate", now);
        return Reply.json(reply);
    }

    private Reply since(Call c, Kind k, int userId, String since) {
        if (c.user == null) {
            return Reply.error(401, "login needed");
        }
        if (!allowed(c.user, userId)) {
            return Reply.error(403, "not your family");
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : readings(state, k.path)) {
            if (Call.num(r, "userId") == userId && Call.str(r, "updateDate").compareTo(since) > 0) {
                out.add(r.deepCopy());
            }
        }
        return Reply.json(out);
    }

    /** A value as stored: numeric text becomes a JSON number (integers stay integral), absent stays null. */
    public static JsonElement value(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return e == null ? com.google.gson.JsonNull.INSTANCE : e;
        }
        String s = e.getAsString().trim();
        if (s.matches("-?\\d+")) {
            return new JsonPrimitive(Long.parseLong(s));
        }
        if (s.matches("-?\\d+\\.\\d+")) {
            return new JsonPrimitive(Double.parseDouble(s));
        }
        return new JsonPrimitive(s);
    }
}
