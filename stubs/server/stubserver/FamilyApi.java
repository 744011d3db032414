/*
 * Stand-in test server replacing the app's backend: the family endpoints (create, join by code,
 * list with members, add a member made by the user, leave, delete, same-family check).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class FamilyApi implements StubServer.Api {

    /** The family circle shows at most nine people. */
    public static final int MAX_MEMBERS = 9;

    private State state;

    public void register(StubServer s) {
        state = s.state;
        s.route("POST", "api/v1/family", new Handler() {
            public Reply handle(Call c) {
                return create(c);
            }
        });
        s.route("POST", "api/v1/family/join", new Handler() {
            public Reply handle(Call c) {
                return join(c);
            }
        });
        s.route("GET", "api/v1/family/member/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonArray list = new JsonArray();
                for (State.Family f : state.familiesOf(c.intGroup(1))) {
                    list.add(familyJson(f));
                }
                return Reply.json(list);
            }
        });
        s.route("POST", "api/v1/family/member", new Handler() {
            public Reply handle(Call c) {
                return addCreatedMember(c);
            }
        });
        s.route("GET", "api/v1/family/quite/(\\d+)/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return leave(c.intGroup(1), c.intGroup(2));
            }
        });
        s.route("DELETE", "api/v1/family/delete/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                return delete(c, c.intGroup(1));
            }
        });
        s.route("GET", "api/v1/family/isSameFamily/(\\d+)/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                int a = c.intGroup(1);
                int b = c.intGroup(2);
                if (a != b && !state.sameFamily(a, b)) {
                    return Reply.error(400, "not in the same family");
                }
                JsonObject o = new JsonObject();
                o.addProperty("isSameFamily", true);
                return Reply.json(o);
            }
        });
    }

    /** The first user named in familymembersList, else the caller. */
    private State.User listedUser(Call c) {
        JsonElement list = c.obj().get("familymembersList");
        if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
            Integer id = Call.num(list.getAsJsonArray().get(0).getAsJsonObject(), "userId");
            if (id != null) {
                return state.user(id);
            }
        }
        return c.user;
    }

    private Reply create(Call c) {
        String name = c.str("familyName");
        State.User owner = listedUser(c);
        if (owner == null || name == null || name.trim().isEmpty()) {
            return Reply.error(400, "family name and owner needed");
        }
        State.Family f = new State.Family();
        f.id = state.nextId("family");
        f.familyName = name.trim();
        f.familyCode = state.newInviteCode();
        f.createDate = State.now();
        f.updateDate = f.createDate;
        state.families.put(f.id, f);
        addMember(f, owner.id, 1);
        return Reply.json(familyJson(f));
    }

    private Reply join(Call c) {
        State.User u = listedUser(c);
        String code = c.str("familyCode");
        State.Family f = code == null ? null : state.familyByCode(code.trim());
        if (f == null) {
            return Reply.error(401, "wrong family code");
        }
        if (u == null) {
            return Reply.error(404, "no such user");
        }
        if (f.member(u.id) != null) {
            return Reply.error(402, "already a member");
        }
        if (f.members.size() >= MAX_MEMBERS) {
            return Reply.error(400, "family is full");
        }
        addMember(f, u.id, 0);
        return Reply.json(familyJson(f));
    }

    private Reply addCreatedMember(Call c) {
        Integer familyId = c.num("familyId");
        State.Family f = familyId == null ? null : state.family(familyId);
        JsonElement sent = c.obj().get("usersList");
        if (f == null || sent == null) {
            return Reply.error(404, "no such family");
        }
        if (f.members.size() >= MAX_MEMBERS) {
            return Reply.error(400, "family is full");
        }
        JsonObject body = sent.isJsonArray() ? sent.getAsJsonArray().get(0).getAsJsonObject() : sent.getAsJsonObject();
        State.User u = new State.User();
        u.status = 2;
        AccountApi.applyProfile(u, body);
        if (u.create_by == 0 && c.user != null) {
            u.create_by = c.user.id;
        }
        state.addUser(u);
        addMember(f, u.id, 0);
        return Reply.json(AccountApi.userJson(u));
    }

    private Reply leave(int familyId, int userId) {
        State.Family f = state.family(familyId);
        State.Member m = f == null ? null : f.member(userId);
        if (m == null || m.isOwner == 1) {
            return Reply.error(400, "not a member who can leave");
        }
        f.members.remove(m);
        f.updateDate = State.now();
        return Reply.json(familyJson(f));
    }

    private Reply delete(Call c, int familyId) {
        State.Family f = state.family(familyId);
        if (f == null || (c.user != null && f.ownerId() != c.user.id)) {
            return Reply.error(400, "only the owner deletes a family");
        }
        state.families.remove(familyId);
        return Reply.json(familyHead(f));
    }

    static void addMember(State.Family f, int userId, int isOwner) {
        State.Member m = new State.Member();
        m.userId = userId;
        m.isOwner = isOwner;
        m.createDate = State.now();
        m.updateDate = m.createDate;
        f.members.add(m);
        f.updateDate = m.createDate;
    }

    // ---------------------------------------------------------------- JSON

    static JsonObject familyHead(State.Family f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("familyName", f.familyName);
        o.addProperty("familyCode", f.familyCode);
        o.addProperty("status", 1);
        o.addProperty("createDate", f.createDate);
        o.addProperty("updateDate", f.updateDate);
        return o;
    }

    /** A family with its members (BaseFamilyBean; members as MainAddPresenter reads them). */
    JsonObject familyJson(State.Family f) {
        JsonObject o = familyHead(f);
        JsonArray members = new JsonArray();
        for (State.Member m : f.members) {
            State.User u = state.user(m.userId);
            if (u == null) {
                continue;
            }
            JsonObject j = new JsonObject();
            j.addProperty("isOwner", m.isOwner);
            j.addProperty("userId", u.id);
            j.addProperty("familyId", f.id);
            j.addProperty("nickName", u.nickName);
            j.addProperty("headImg", u.headImg);
            j.addProperty("height", u.height);
            j.addProperty("status", u.status);
            j.addProperty("create_by", u.create_by);
            j.addProperty("birthday", u.birthday);
            j.addProperty("gender", u.gender);
            j.addProperty("phone", u.phone);
            j.addProperty("createDate", m.createDate);
            j.addProperty("updateDate", m.updateDate);
            members.add(j);
        }
        o.add("familymembersList", members);
        return o;
    }
}
