/*
 * Stand-in test server replacing the app's backend: the user and account endpoints (SMS codes,
 * registration, password and SMS-code login, invitations, profile with medical histories,
 * passwords, created members, disease dictionaries, feedback).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

/**
 * Installs account routes on the server's shared State. Each handler reads path groups or body
 * fields from the Call and answers with a JSON Reply or an error code. Users with status 1 count
 * as registered, and the delete-member route accepts only status 2. A user reaches status 1
 * through an accepted invitation password or a status field in a profile update. Each login issues
 * a new 16-character token in the authencationCode header. Submitted medical-history lists are
 * rebuilt with fresh ids, and catalogue entries take their names from the dictionary files.
 */
public class AccountApi implements StubServer.Api {

    private State state;

    public void register(StubServer s) {
        state = s.state;
        s.route("GET", "api/v1/SMSCode/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return registerCode(c.group(1));
            }
        });
        s.route("GET", "api/v1/SMSCode/changePass/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return changePasswordCode(c.group(1));
            }
        });
        s.route("GET", "api/v1/SMSCode/logincode/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                state.sendSmsCode(c.group(1), "login");
                JsonObject o = new JsonObject();
                o.addProperty("phone", c.group(1));
                return Reply.json(o);
            }
        });
        s.route("GET", "api/v1/SMSCode/invite/(\\d+)/([^/]*)/([^/]+)", new Handler() {
            public Reply handle(Call c) {
                return familyInvite(c.group(1), c.group(3));
            }
        });
        s.route("POST", "api/v1/user", new Handler() {
            public Reply handle(Call c) {
                return createUser(c.obj(), 0);
            }
        });
        s.route("PUT", "api/v1/user", new Handler() {
            public Reply handle(Call c) {
                return updateUser(c);
            }
        });
        s.route("GET", "api/v1/user/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                State.User u = state.user(c.intGroup(1));
                return u == null ? Reply.error(404, "no such user") : Reply.json(userJson(u));
            }
        });
        s.route("POST", "api/v1/user/login", new Handler() {
            public Reply handle(Call c) {
                State.User u = state.userByPhone(c.str("phone"));
                if (u == null || u.password.isEmpty() || !u.password.equalsIgnoreCase(c.str("password"))) {
                    return Reply.error(400, "wrong phone or password");
                }
                return login(u);
            }
        });
        s.route("POST", "api/v1/user/loginwithcode", new Handler() {
            public Reply handle(Call c) {
                return loginWithCode(c.str("phone"), c.str("code"));
            }
        });
        s.route("POST", "api/v1/user/verifyCode", new Handler() {
            public Reply handle(Call c) {
                return verifyCode(c.str("verifyCode"));
            }
        });
        s.route("POST", "api/v1/user/dummyUserPassword", new Handler() {
            public Reply handle(Call c) {
                return invitedPassword(c.num("id"), c.str("password"));
            }
        });
        s.route("PUT", "api/v1/user/password/?", new Handler() {
            public Reply handle(Call c) {
                State.User u = state.userByPhone(c.str("phone"));
                if (u == null || c.str("password") == null) {
                    return Reply.error(400, "no such user");
                }
                u.password = c.str("password");
                u.updateDate = State.now();
                return Reply.json(userJson(u));
            }
        });
        s.route("PUT", "api/v1/user/resetPassword", new Handler() {
            public Reply handle(Call c) {
                return changePassword(c);
            }
        });
        s.route("POST", "api/v1/user/allowLogin", new Handler() {
            public Reply handle(Call c) {
                return allowLogin(c.num("id"), c.str("phone"));
            }
        });
        s.route("DELETE", "api/v1/user/deleteDummyUser/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return deleteCreatedMember(c, c.intGroup(1));
            }
        });
        s.route("POST", "api/v1/user/userandjoin", new Handler() {
            public Reply handle(Call c) {
                return createAndJoin(c);
            }
        });
        s.route("GET", "api/v1/user/headImg/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                State.User u = state.user(c.intGroup(1));
                if (u == null) {
                    return Reply.error(404, "no such user");
                }
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.id);
                o.addProperty("headImg", u.headImg);
                o.addProperty("headImgCode", u.headImgCode);
                return Reply.json(o);
            }
        });
        s.route("GET", "api/v1/user/pastMedical/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                State.User u = state.user(c.intGroup(1));
                return u == null ? Reply.error(404, "no such user") : Reply.json(u.usermappastmedicals);
            }
        });
        s.route("GET", "api/v1/disease/pastDisease", new Handler() {
            public Reply handle(Call c) {
                return Reply.json(dictionary("past-diseases.json", "id", "medicalName"));
            }
        });
        s.route("GET", "api/v1/disease/familyDisease", new Handler() {
            public Reply handle(Call c) {
                return Reply.json(dictionary("family-diseases.json", "id", "familyMedicalName"));
            }
        });
        s.route("GET", "api/v1/disease/allergy", new Handler() {
            public Reply handle(Call c) {
                return Reply.json(dictionary("allergies.json", "idAllergyData", "allergyName"));
            }
        });
        s.route("POST", "api/v1/feedback", new Handler() {
            public Reply handle(Call c) {
                JsonObject f = new JsonObject();
                f.addProperty("id", state.nextId("feedback"));
                f.addProperty("userId", c.str("userId") == null ? "" : c.str("userId"));
                f.addProperty("context", c.str("context"));
                f.addProperty("createDate", State.now());
                state.feedback.add(f);
                return Reply.json(f);
            }
        });
    }

    // ---------------------------------------------------------------- SMS codes

    private Reply registerCode(String phone) {
        State.User u = state.userByPhone(phone);
        if (u != null && u.status == 1) {
            return Reply.error(400, "phone already registered");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", Long.parseLong(state.sendSmsCode(phone, "register")));
        if (u != null) {
            // a member made by someone else who was given this phone: the app activates it
            o.addProperty("UserStatus", u.status);
            o.addProperty("UserId", u.id);
        }
        return Reply.json(o);
    }

    private Reply changePasswordCode(String phone) {
        State.User u = state.userByPhone(phone);
        if (u == null || u.status != 1) {
            return Reply.error(400, "no such user");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", Long.parseLong(state.sendSmsCode(phone, "change password")));
        return Reply.json(o);
    }

    private Reply familyInvite(String phone, String familyCode) {
        State.User u = state.userByPhone(phone);
        if (u != null && u.status == 1) {
            return Reply.error(400, "phone already registered");
        }
        State.Family f = state.familyByCode(familyCode);
        if (f == null) {
            return Reply.error(404, "no such family");
        }
        StubServer.log("SMS to " + phone + ": join family " + f.familyName + " with code " + f.familyCode);
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        o.addProperty("familyCode", f.familyCode);
        return Reply.json(o);
    }

    // ---------------------------------------------------------------- login

    private Reply login(State.User u) {
        u.authenticationCode = state.token(16);
        return Reply.json(userJson(u)).header("authencationCode", u.authenticationCode);
    }

    private Reply loginWithCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(state.smsCode(phone))) {
            return Reply.error(400, "wrong code");
        }
        state.smsCodes.remove(phone);
        State.User u = state.userByPhone(phone);
        if (u == null) {
            // a first SMS login opens an account for the phone
            u = new State.User();
            u.phone = phone;
            u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            state.addUser(u);
        }
        return login(u);
    }

    // ---------------------------------------------------------------- accounts

    /** Creates an account from a register body; 400 when the phone is taken. */
    Reply createUser(JsonObject body, int familyId) {
        String phone = Call.str(body, "phone");
        if (phone == null || phone.isEmpty()) {
            return Reply.error(400, "phone missing");
        }
        if (state.userByPhone(phone) != null) {
            return Reply.error(400, "phone already registered");
        }
        State.Family family = null;
        if (familyId != 0) {
            family = state.family(familyId);
            if (family == null) {
                return Reply.error(404, "no such family");
            }
            if (family.members.size() >= FamilyApi.MAX_MEMBERS) {
                return Reply.error(400, "family is full");
            }
        }
        State.User u = new State.User();
        u.phone = phone;
        u.status = 1;
        applyProfile(u, body);
        state.addUser(u);
        if (family != null) {
            FamilyApi.addMember(family, u.id, 0);
        }
        return Reply.json(userJson(u));
    }

    private Reply createAndJoin(Call c) {
        JsonElement users = c.obj().get("usersList");
        JsonObject body = users == null ? new JsonObject()
                : users.isJsonArray() ? users.getAsJsonArray().get(0).getAsJsonObject() : users.getAsJsonObject();
        Integer familyId = c.num("familyId");
        return createUser(body, familyId == null ? -1 : familyId);
    }

    private Reply updateUser(Call c) {
        JsonObject body = c.obj();
        Integer id = c.num("id");
        State.User u = id != null ? state.user(id) : c.user;
        if (u == null) {
            return Reply.error(400, "no such user");
        }
        applyProfile(u, body);
        if (Call.num(body, "status") != null) {
            u.status = Call.num(body, "status");
            if (u.status == 1 && !u.verifyCode.isEmpty()) {
                u.verifyCodeUsed = true;
            }
        }
        if (body.has("usermappastmedicals")) {
            u.usermappastmedicals = medicalList(u, body.get("usermappastmedicals"), "pastmedicalId",
                    "pastmedicalname", "past-diseases.json", false);
        }
        if (body.has("usermapfamilymedicals")) {
            u.usermapfamilymedicals = medicalList(u, body.get("usermapfamilymedicals"), "familymedicalId",
                    "familymedicalname", "family-diseases.json", true);
        }
        if (body.has("userallergyhistories")) {
            u.userallergyhistories = medicalList(u, body.get("userallergyhistories"), "allergyId",
                    "allergyName", "allergies.json", true);
        }
        u.updateDate = State.now();
        return Reply.json(userJson(u));
    }

    /** Copies the plain profile fields present in a body onto a user. */
    static void applyProfile(State.User u, JsonObject body) {
        if (Call.str(body, "nickName") != null) {
            u.nickName = Call.str(body, "nickName");
        }
        if (Call.str(body, "password") != null) {
            u.password = Call.str(body, "password");
        }
        if (Call.num(body, "gender") != null) {
            u.gender = Call.num(body, "gender");
        }
        if (Call.num(body, "height") != null) {
            u.height = Call.num(body, "height");
        }
        if (Call.str(body, "birthday") != null) {
            String b = Call.str(body, "birthday").trim().replace('/', '-');
            u.birthday = b.length() == 10 ? b + " 00:00:00" : b;
        }
        if (Call.str(body, "isSmoker") != null) {
            Integer smoker = Call.num(body, "isSmoker");
            u.isSmoker = smoker == null ? Call.str(body, "isSmoker") : String.valueOf(smoker);
        }
        if (Call.str(body, "headImg") != null) {
            u.headImg = Call.str(body, "headImg");
            u.headImgCode = u.headImg;
        }
        if (Call.num(body, "create_by") != null) {
            u.create_by = Call.num(body, "create_by");
        }
        if (Call.str(body, "relationship_creater") != null) {
            u.relationship_creater = Call.str(body, "relationship_creater");
        }
    }

    /**
     * Normalises a medical-history list as sent: each entry gets an id and the user's id, and a
     * catalogue entry (type 1) gets its name from the dictionary. The id key keeps its type
     * (number for past illnesses, string for family illnesses and allergies).
     */
    private JsonArray medicalList(State.User u, JsonElement sent, String idKey, String nameKey, String dictFile,
            boolean stringIds) {
        JsonArray out = new JsonArray();
        if (sent == null || !sent.isJsonArray()) {
            return out;
        }
        JsonArray dict = state.data(dictFile).getAsJsonArray();
        for (JsonElement e : sent.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", state.nextId("medical"));
            if (stringIds) {
                o.addProperty("userId", String.valueOf(u.id));
            } else {
                o.addProperty("userId", u.id);
            }
            int type = Call.num(in, "type") == null ? 2 : Call.num(in, "type");
            o.addProperty("type", type);
            Integer ref = Call.num(in, idKey);
            String name = Call.str(in, nameKey);
            if (type == 1 && ref != null && ref >= 1 && ref <= dict.size()) {
                name = dict.get(ref - 1).getAsString();
            }
            if (stringIds) {
                o.addProperty(idKey, type == 1 && ref != null ? String.valueOf(ref) : "");
            } else {
                o.addProperty(idKey, type == 1 && ref != null ? ref : 0);
            }
            o.addProperty(nameKey, name == null ? "" : name);
            out.add(o);
        }
        return out;
    }

    private Reply changePassword(Call c) {
        Integer id = c.num("userId");
        State.User u = id != null ? state.user(id) : c.user;
        if (u == null) {
            return Reply.error(400, "no such user");
        }
        if (!u.password.equalsIgnoreCase(c.str("oldPassword"))) {
            return Reply.error(400, "wrong old password");
        }
        u.password = c.str("newPassword");
        u.updateDate = State.now();
        return Reply.json(userJson(u));
    }

    // ---------------------------------------------------------------- members made by others

    private Reply allowLogin(Integer id, String phone) {
        State.User u = id == null ? null : state.user(id);
        if (u == null || phone == null || phone.isEmpty()) {
            return Reply.error(404, "no such member");
        }
        State.User owner = state.userByPhone(phone);
        if (u.status == 1 || (owner != null && owner != u)) {
            return Reply.error(400, "already registered");
        }
        u.phone = phone;
        u.verifyCode = state.newInviteCode();
        u.verifyCodeUsed = false;
        u.updateDate = State.now();
        StubServer.log("SMS to " + phone + ": invitation code " + u.verifyCode + " for " + u.nickName);
        return Reply.json(userJson(u));
    }

    /**
     * An invitation code of a member answers 200 with {userId, status 1 valid | 2 used, phone};
     * a family code answers 201 with the family; anything else 400.
     */
    private Reply verifyCode(String code) {
        if (code == null || code.trim().isEmpty()) {
            return Reply.error(400, "no code");
        }
        code = code.trim();
        for (State.User u : state.users.values()) {
            if (code.equals(u.verifyCode)) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.id);
                o.addProperty("status", u.verifyCodeUsed ? 2 : 1);
                o.addProperty("phone", u.phone);
                return Reply.json(o);
            }
        }
        State.Family f = state.familyByCode(code);
        if (f != null) {
            return Reply.json(201, FamilyApi.familyHead(f));
        }
        return Reply.error(400, "unknown code");
    }

    private Reply invitedPassword(Integer id, String password) {
        State.User u = id == null ? null : state.user(id);
        if (u == null || password == null || u.verifyCode.isEmpty() || u.verifyCodeUsed) {
            return Reply.error(400, "no pending invitation");
        }
        u.password = password;
        u.status = 1;
        u.verifyCodeUsed = true;
        u.updateDate = State.now();
        return Reply.json(userJson(u));
    }

    private Reply deleteCreatedMember(Call c, int id) {
        State.User u = state.user(id);
        if (u == null || u.status != 2 || (c.user != null && c.user.id != u.create_by)) {
            return Reply.error(400, "not a member you created");
        }
        state.users.remove(id);
        for (State.Family f : state.familiesOf(id)) {
            f.members.remove(f.member(id));
            f.updateDate = State.now();
        }
        return Reply.json(userJson(u));
    }

    // ---------------------------------------------------------------- JSON

    /** A user with every key the app reads (CreateauserBean). */
    public static JsonObject userJson(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("phone", u.phone);
        o.addProperty("password", u.password);
        o.addProperty("nickName", u.nickName);
        o.addProperty("status", u.status);
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("height", u.height);
        o.addProperty("isSmoker", u.isSmoker);
        o.addProperty("headImg", u.headImg);
        o.addProperty("headImgCode", u.headImgCode);
        o.addProperty("create_by", u.create_by);
        o.addProperty("relationship_creater", u.relationship_creater);
        o.add("usermappastmedicals", u.usermappastmedicals.deepCopy());
        o.add("usermapfamilymedicals", u.usermapfamilymedicals.deepCopy());
        o.add("userallergyhistories", u.userallergyhistories.deepCopy());
        o.addProperty("createDate", u.createDate);
        o.addProperty("updateDate", u.updateDate);
        return o;
    }

    /** A dictionary file (a JSON array of names) as [{idKey: n, nameKey: name}], ids from 1. */
    private JsonArray dictionary(String file, String idKey, String nameKey) {
        JsonArray out = new JsonArray();
        int id = 1;
        for (JsonElement name : state.data(file).getAsJsonArray()) {
            JsonObject o = new JsonObject();
            o.addProperty(idKey, id++);
            o.addProperty(nameKey, name.getAsString());
            out.add(o);
        }
        return out;
    }
}
