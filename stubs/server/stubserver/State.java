/*
 * In-memory state of the stand-in test server that replaces the app's backend: users, SMS codes,
 * families, messages, the health feed, feedback and stored objects, with id counters. Every
 * handler runs while holding this object's monitor (StubServer.handle); code outside a handler
 * should call the synchronized methods or synchronize on the State itself. Endpoint groups that
 * need collections of their own keep them in `extra` (see extra(key, Class)).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class State {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static class User {
        public int id;
        public String phone = "";
        /** md5_32 of the password, lowercase hex, as the client sent it; "" when none. */
        public String password = "";
        public String nickName = "";
        public int gender;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String birthday = "";
        public int height;
        /** "1" smoker, "2" not, "" unknown. */
        public String isSmoker = "";
        public String headImg = "";
        public String headImgCode = "";
        /** 1 an account that can log in, 2 a member created by someone else. */
        public int status = 1;
        /** Id of the user who created this member, 0 for a self-registered user. */
        public int create_by;
        public String relationship_creater = "";
        public JsonArray usermappastmedicals = new JsonArray();
        public JsonArray usermapfamilymedicals = new JsonArray();
        public JsonArray userallergyhistories = new JsonArray();
        /** The login session code sent in the "authencationCode" reply header. */
        public String authenticationCode = "";
        /** Invitation code sent by SMS when a created member is allowed to log in. */
        public String verifyCode = "";
        public boolean verifyCodeUsed;
        public String createDate;
        public String updateDate;
    }

    public static class Family {
        public int id;
        public String familyName;
        public String familyCode;
        public String createDate;
        public String updateDate;
        public final List<Member> members = new ArrayList<Member>();

        public Member member(int userId) {
            for (Member m : members) {
                if (m.userId == userId) {
                    return m;
                }
            }
            return null;
        }

        public int ownerId() {
            for (Member m : members) {
                if (m.isOwner == 1) {
                    return m.userId;
                }
            }
            return 0;
        }
    }

    public static class Member {
        public int userId;
        /** 1 owner, 0 member. */
        public int isOwner;
        public String createDate;
        public String updateDate;
    }

    public static class Message {
        public int id;
        public int userId;
        public int idAppointment;
        /** 1 appointment, 2 form to fill. */
        public int type;
        public String title;
        public String context;
        public String appointmentDate;
        public boolean read;
    }

    /** One health reading as the family feed shows it (messageId = kind, 1..6). */
    public static class HealthRecord {
        public int id;
        public int userId;
        public int messageId;
        public String createDate;
        public JsonObject indexObject;
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /** Latest SMS code per phone. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final Map<Integer, Family> families = new LinkedHashMap<Integer, Family>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<HealthRecord> healthFeed = new ArrayList<HealthRecord>();
    public final List<JsonObject> feedback = new ArrayList<JsonObject>();
    /** Stored objects of the image store, keyed "bucket/key" (or "key" when sent without bucket). */
    public final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
    /** Collections of other endpoint groups, by a name of their choosing. */
    public final Map<String, Object> extra = new HashMap<String, Object>();

    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    private final Map<String, JsonElement> dataCache = new HashMap<String, JsonElement>();
    private JsonObject version;
    private final Random random = new SecureRandom();
    private final File dataDir;

    public State() {
        this(new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    public State(File dataDir) {
        this.dataDir = dataDir;
    }

    // ---------------------------------------------------------------- generic helpers

    /** Next id of a kind ("user", "family", ...), starting at 1. */
    public synchronized int nextId(String kind) {
        Integer n = counters.get(kind);
        int next = n == null ? 1 : n + 1;
        counters.put(kind, next);
        return next;
    }

    /** A collection kept by another endpoint group, made on first use with the no-arg constructor. */
    public synchronized <T> T extra(String key, Class<T> type) {
        Object v = extra.get(key);
        if (v == null) {
            try {
                v = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " has no public no-arg constructor", e);
            }
            extra.put(key, v);
        }
        return type.cast(v);
    }

    public static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    public synchronized String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public synchronized String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A read-only JSON file of the data directory, parsed once. */
    public synchronized JsonElement data(String fileName) {
        JsonElement e = dataCache.get(fileName);
        if (e == null) {
            try {
                byte[] bytes = Files.readAllBytes(new File(dataDir, fileName).toPath());
                e = StubServer.parseJson(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException ex) {
                throw new IllegalStateException("missing data file " + new File(dataDir, fileName), ex);
            }
            dataCache.put(fileName, e);
        }
        return e;
    }

    public File dataDir() {
        return dataDir;
    }

    /** The newest version info; starts as data/version.json, tests may change it. */
    public synchronized JsonObject version() {
        if (version == null) {
            version = data("version.json").getAsJsonObject().deepCopy();
        }
        return version;
    }

    // ---------------------------------------------------------------- users and SMS

    public synchronized User user(int id) {
        return users.get(id);
    }

    /** The user named by an index header value, or null. */
    public synchronized User userByIndex(String index) {
        try {
            return users.get(Integer.parseInt(index.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User addUser(User u) {
        u.id = nextId("user");
        u.createDate = now();
        u.updateDate = u.createDate;
        users.put(u.id, u);
        return u;
    }

    /** Makes a 4-digit code for a phone, keeps it and "sends" it by writing it to the log. */
    public synchronized String sendSmsCode(String phone, String purpose) {
        String code = digits(4);
        smsCodes.put(phone, code);
        StubServer.log("SMS to " + phone + ": code " + code + " (" + purpose + ")");
        return code;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------- families

    public synchronized Family family(int id) {
        return families.get(id);
    }

    public synchronized Family familyByCode(String code) {
        for (Family f : families.values()) {
            if (f.familyCode.equals(code)) {
                return f;
            }
        }
        return null;
    }

    public synchronized List<Family> familiesOf(int userId) {
        List<Family> list = new ArrayList<Family>();
        for (Family f : families.values()) {
            if (f.member(userId) != null) {
                list.add(f);
            }
        }
        return list;
    }

    public synchronized boolean sameFamily(int a, int b) {
        for (Family f : families.values()) {
            if (f.member(a) != null && f.member(b) != null) {
                return true;
            }
        }
        return false;
    }

    /** A fresh 6-digit code used by no family and no invitation. */
    public synchronized String newInviteCode() {
        while (true) {
            String code = digits(6);
            boolean used = familyByCode(code) != null;
            for (User u : users.values()) {
                used |= code.equals(u.verifyCode);
            }
            if (!used) {
                return code;
            }
        }
    }

    // ---------------------------------------------------------------- hooks for other groups

    /** Adds an appointment message for a user (unread); called by the appointment endpoints. */
    public synchronized Message addMessage(int userId, int idAppointment, int type, String title, String context,
            String appointmentDate) {
        Message m = new Message();
        m.id = nextId("message");
        m.userId = userId;
        m.idAppointment = idAppointment;
        m.type = type;
        m.title = title;
        m.context = context;
        m.appointmentDate = appointmentDate;
        messages.add(m);
        return m;
    }

    /**
     * Adds a reading to the family health feed; called by the chart endpoints. kind: 1 blood
     * pressure, 2 blood sugar, 3 mood, 4 sleep, 5 steps, 6 weight. indexObject holds the reading
     * under the feed's keys (highPressure, lowPressure, pulse, conditions, bloodSugarsValue, mood,
     * startTime, wakeTime, steps, weight, bmi).
     */
    public synchronized HealthRecord addHealthRecord(int userId, int kind, String createDate, JsonObject indexObject) {
        HealthRecord r = new HealthRecord();
        r.id = nextId("healthRecord");
        r.userId = userId;
        r.messageId = kind;
        r.createDate = createDate == null || createDate.isEmpty() ? now() : createDate;
        r.indexObject = indexObject;
        healthFeed.add(r);
        return r;
    }
}
