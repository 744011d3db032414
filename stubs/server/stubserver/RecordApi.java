/*
 * Stand-in endpoints for an appointment's medical record: the symptom description, the doctor's
 * advice and the clinic report (each with its photo records, whose keys name objects in the image
 * store of OssApi), the user's drug history with its photo records, the illnesses and drugs linked
 * to an appointment, the visit details, the assembled visit report and its share link.
 *
 * Everything is kept in a Records object (state.extra("records")), keyed by idAppointment where it
 * belongs to one appointment. Shapes (JSON keys as the app's beans read them):
 *   diseasedesc  {idDiseaseDesc, idAppointment, diseaseDesc, treatmentReason, imgCount,
 *                 diseasedescimgs:[{idDiseaseDescImg, idDiseaseDesc, imgKey}]}
 *   doctoradvice {idDoctorAdvice, idAppointment, doctorAdvice, imgCount,
 *                 doctoradviceimgs:[{idDoctorAdviceImg, idDoctorAdvice, imgKey}]}
 *   clinicreport {idClinicReport, idAppointment, clinicDesc, imgCount,
 *                 clinicreportimgs:[{idClinicReportImg, idClinicReport, imgKey, imgType}]}
 *   drug history {idDrugHistory, userId (string), drugName, useMethod, drugQuantity, prompt,
 *                 drugHistoryStatus, drughistoryimgsList:[{idDrugHistoryImgs, idDrugHistory, drugImgUrl}]}
 *   appointmentmedicalList [{idAppointmentMedical, idAppointment, medicalName, createDate, updateDate}]
 *   appointmentdetails {idAppointmentDetails, idAppointment, treatmentType, treatmentReason}
 * The appointment itself is AppointApi's (records need one that exists); attach(state, json) adds
 * the parts above to its JSON under the keys AppointmentBean reads (diseasedesc, doctoradvice, clinicreport,
 * drughistoryList, appointmentmedicalList, appointmentdetails).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class RecordApi implements StubServer.Api {

    /** The record collections, in state.extra("records"). */
    public static class Records {
        public final Map<Integer, JsonObject> desc = new LinkedHashMap<Integer, JsonObject>();
        public final Map<Integer, JsonObject> advice = new LinkedHashMap<Integer, JsonObject>();
        public final Map<Integer, JsonObject> report = new LinkedHashMap<Integer, JsonObject>();
        public final Map<Integer, JsonObject> details = new LinkedHashMap<Integer, JsonObject>();
        /** Drug history records of all users, by idDrugHistory. */
        public final Map<Integer, JsonObject> drugs = new LinkedHashMap<Integer, JsonObject>();
        /** idAppointment -> linked idDrugHistory values. */
        public final Map<Integer, List<Integer>> drugLinks = new LinkedHashMap<Integer, List<Integer>>();
        /** idAppointment -> linked illnesses. */
        public final Map<Integer, JsonArray> medicals = new LinkedHashMap<Integer, JsonArray>();
        /** Share path -> idAppointment. */
        public final Map<String, Integer> shares = new LinkedHashMap<String, Integer>();
    }

    /** A kind of record with photos: its JSON keys. */
    private static final class Kind {
        final String name, id, text, imgs, imgId;
        final String[] texts;

        Kind(String name, String id, String imgs, String imgId, String... texts) {
            this.name = name;
            this.id = id;
            this.imgs = imgs;
            this.imgId = imgId;
            this.texts = texts;
            this.text = texts[0];
        }
    }

    static final Kind DESC = new Kind("diseaseDesc", "idDiseaseDesc", "diseasedescimgs", "idDiseaseDescImg",
            "diseaseDesc", "treatmentReason");
    static final Kind ADVICE = new Kind("doctorAdvice", "idDoctorAdvice", "doctoradviceimgs", "idDoctorAdviceImg",
            "doctorAdvice");
    static final Kind REPORT = new Kind("clinicReport", "idClinicReport", "clinicreportimgs", "idClinicReportImg",
            "clinicDesc");

    private State state;

    public static Records records(State state) {
        return state.extra("records", Records.class);
    }

    public void register(StubServer s) {
        state = s.state;
        photoRecord(s, "api/v1/disease/desc", "api/v1/disease/descimg/(\\d+)", DESC);
        photoRecord(s, "api/v1/doctor/advice", "api/v1/doctor/adviceimg/(\\d+)", ADVICE);
        photoRecord(s, "api/v1/clinicreport", "api/v1/clinicreport/clinicreportimg/(\\d+)", REPORT);

        // drug history
        s.route("GET", "api/v1/drugHistory/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonArray a = new JsonArray();
                for (JsonObject d : records(state).drugs.values()) {
                    if (String.valueOf(c.intGroup(1)).equals(Call.str(d, "userId"))) {
                        a.add(d);
                    }
                }
                return Reply.json(a);
            }
        });
        s.route("POST", "api/v1/drugHistory", new Handler() {
            public Reply handle(Call c) {
                return saveDrug(c, true);
            }
        });
        s.route("PUT", "api/v1/drugHistory", new Handler() {
            public Reply handle(Call c) {
                return saveDrug(c, false);
            }
        });
        s.route("DELETE", "api/v1/drugHistory/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                int id = c.intGroup(1);
                if (records(state).drugs.remove(id) == null) {
                    return Reply.error(404, "no drug history " + id);
                }
                for (List<Integer> links : records(state).drugLinks.values()) {
                    links.remove(Integer.valueOf(id));
                }
                return Reply.json(ok());
            }
        });
        s.route("POST", "api/v1/drugHistory/deleteDrugImgRecord", new Handler() {
            public Reply handle(Call c) {
                if (c.json == null || !c.json.isJsonArray()) {
                    return Reply.error(400, "expected [{idDrugHistoryImgs}]");
                }
                int removed = 0;
                for (JsonElement e : c.json.getAsJsonArray()) {
                    Integer imgId = Call.num(e.getAsJsonObject(), "idDrugHistoryImgs");
                    for (JsonObject d : records(state).drugs.values()) {
                        removed += removeById(d.getAsJsonArray("drughistoryimgsList"), "idDrugHistoryImgs", imgId);
                    }
                }
                return removed == 0 ? Reply.error(404, "no such photo record") : Reply.json(ok());
            }
        });

        // links of an appointment
        s.route("PUT", "api/v1/appointment/drughistory", new Handler() {
            public Reply handle(Call c) {
                Integer idAppointment = c.num("idAppointment");
                if (AppointApi.appointment(state, idAppointment) == null) {
                    return Reply.error(404, "no such appointment " + idAppointment);
                }
                List<Integer> links = drugLinks(idAppointment);
                JsonArray list = c.obj().getAsJsonArray("appointmentofdrughistoryList");
                if (list != null) {
                    // entries with idAppointment are the links held so far (dropped), the others the new ones
                    for (JsonElement e : list) {
                        JsonObject o = e.getAsJsonObject();
                        Integer id = Call.num(o, "idDrugHistory");
                        if (o.has("idAppointment")) {
                            links.remove(id);
                        }
                    }
                    for (JsonElement e : list) {
                        JsonObject o = e.getAsJsonObject();
                        Integer id = Call.num(o, "idDrugHistory");
                        if (!o.has("idAppointment") && id != null && records(state).drugs.containsKey(id)
                                && !links.contains(id)) {
                            links.add(id);
                        }
                    }
                }
                return Reply.json(appointment(idAppointment));
            }
        });
        s.route("PUT", "api/v1/appointment/medical", new Handler() {
            public Reply handle(Call c) {
                Integer idAppointment = c.num("idAppointment");
                if (AppointApi.appointment(state, idAppointment) == null) {
                    return Reply.error(404, "no such appointment " + idAppointment);
                }
                JsonArray list = c.obj().getAsJsonArray("appointmentmedicalList");
                setMedicals(idAppointment, list, true);
                return Reply.json(appointment(idAppointment));
            }
        });

        // visit details
        s.route("GET", "api/v1/appointment/details/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonObject d = null;
                for (JsonObject o : records(state).details.values()) {
                    if (c.intGroup(1) == Call.num(o, "idAppointmentDetails")) {
                        d = o;
                    }
                }
                return d == null ? Reply.error(404, "no details " + c.group(1)) : Reply.json(detailsJson(d));
            }
        });
        Handler saveDetails = new Handler() {
            public Reply handle(Call c) {
                Integer idAppointment = c.num("idAppointment");
                if (AppointApi.appointment(state, idAppointment) == null) {
                    return Reply.error(404, "no such appointment " + idAppointment);
                }
                JsonObject d = records(state).details.get(idAppointment);
                if (c.method.equals("PUT")) {
                    if (d == null || !String.valueOf(c.num("idAppointmentDetails")).equals(Call.str(d, "idAppointmentDetails"))) {
                        return Reply.error(404, "no details " + c.num("idAppointmentDetails"));
                    }
                } else {
                    if (d != null) {
                        return Reply.error(409, "the appointment has details");
                    }
                    d = new JsonObject();
                    d.addProperty("idAppointmentDetails", state.nextId("appointmentDetails"));
                    d.addProperty("idAppointment", idAppointment);
                    records(state).details.put(idAppointment, d);
                }
                Integer type = c.num("treatmentType");
                d.addProperty("treatmentType", type == null ? 0 : type);
                d.addProperty("treatmentReason", c.str("treatmentReason") == null ? "" : c.str("treatmentReason"));
                setMedicals(idAppointment, c.obj().getAsJsonArray("appointmentmedicalList"), c.method.equals("PUT"));
                JsonArray drugList = c.obj().getAsJsonArray(c.method.equals("PUT") ? "appointmentofdrughistoryList" : "drughistoryList");
                List<Integer> links = drugLinks(idAppointment);
                if (c.method.equals("POST")) {
                    links.clear();
                }
                if (drugList != null) {
                    for (JsonElement e : drugList) {
                        JsonObject o = e.getAsJsonObject();
                        Integer id = Call.num(o, "idDrugHistory");
                        if (o.has("idAppointmentDetails")) {
                            links.remove(id);
                        }
                    }
                    for (JsonElement e : drugList) {
                        JsonObject o = e.getAsJsonObject();
                        Integer id = Call.num(o, "idDrugHistory");
                        if (!o.has("idAppointmentDetails") && id != null && records(state).drugs.containsKey(id)
                                && !links.contains(id)) {
                            links.add(id);
                        }
                    }
                }
                return Reply.json(appointment(idAppointment));
            }
        };
        s.route("POST", "api/v1/appointment/details", saveDetails);
        s.route("PUT", "api/v1/appointment/details", saveDetails);

        // the visit report and its share link
        s.route("GET", "api/v1/appointment/report/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonObject a = appointment(c.intGroup(1));
                State.User u = a == null ? null : state.user(Call.num(a, "userId"));
                if (u == null) {
                    return Reply.error(404, "no appointment " + c.group(1));
                }
                a.add("users", AccountApi.userJson(u));
                return Reply.json(a);
            }
        });
        s.route("GET", "api/v1/appointment/getAppointmentShareUrl/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                int id = c.intGroup(1);
                if (AppointApi.appointment(state, id) == null) {
                    return Reply.error(404, "no such appointment " + id);
                }
                String path = null;
                for (Map.Entry<String, Integer> e : records(state).shares.entrySet()) {
                    if (e.getValue() == id) {
                        path = e.getKey();
                    }
                }
                if (path == null) {
                    path = state.token(8);
                    records(state).shares.put(path, id);
                }
                JsonObject o = new JsonObject();
                o.addProperty("url", path);
                return Reply.json(o);
            }
        });
    }

    // ---------------------------------------------------------------- records with photos

    private void photoRecord(StubServer s, String base, String imgPath, final Kind k) {
        s.route("GET", base + "/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                JsonObject o = map(k).get(c.intGroup(1));
                return o == null ? Reply.error(404, "no " + k.name + " for appointment " + c.group(1)) : Reply.json(o);
            }
        });
        s.route("POST", base, new Handler() {
            public Reply handle(Call c) {
                Integer idAppointment = c.num("idAppointment");
                if (AppointApi.appointment(state, idAppointment) == null) {
                    return Reply.error(404, "no such appointment " + idAppointment);
                }
                if (map(k).containsKey(idAppointment)) {
                    return Reply.error(409, "the appointment has a " + k.name);
                }
                JsonArray imgs = c.obj().getAsJsonArray(k.imgs);
                if (isEmpty(c.obj(), k) && (imgs == null || imgs.size() == 0)) {
                    return Reply.error(400, "nothing to save");
                }
                JsonObject o = new JsonObject();
                o.addProperty(k.id, state.nextId(k.name));
                o.addProperty("idAppointment", idAppointment);
                o.add(k.imgs, new JsonArray());
                map(k).put(idAppointment, o);
                return Reply.json(update(o, c.obj(), k));
            }
        });
        s.route("PUT", base, new Handler() {
            public Reply handle(Call c) {
                Integer id = c.num(k.id);
                for (JsonObject o : map(k).values()) {
                    if (id != null && id.equals(Call.num(o, k.id))) {
                        return Reply.json(update(o, c.obj(), k));
                    }
                }
                return Reply.error(404, "no " + k.name + " " + id);
            }
        });
        s.route("DELETE", imgPath, new Handler() {
            public Reply handle(Call c) {
                for (JsonObject o : map(k).values()) {
                    if (removeById(o.getAsJsonArray(k.imgs), k.imgId, c.intGroup(1)) > 0) {
                        o.addProperty("imgCount", o.getAsJsonArray(k.imgs).size());
                        return Reply.json(ok());
                    }
                }
                return Reply.error(404, "no photo record " + c.group(1));
            }
        });
    }

    private Map<Integer, JsonObject> map(Kind k) {
        return k == DESC ? records(state).desc : k == ADVICE ? records(state).advice : records(state).report;
    }

    private static boolean isEmpty(JsonObject body, Kind k) {
        for (String t : k.texts) {
            String v = Call.str(body, t);
            if (v != null && !v.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Sets the texts and appends the photos sent (only new ones are sent). */
    private JsonObject update(JsonObject o, JsonObject body, Kind k) {
        for (String t : k.texts) {
            String v = Call.str(body, t);
            o.addProperty(t, v == null ? "" : v);
        }
        JsonArray imgs = body.getAsJsonArray(k.imgs);
        if (imgs != null) {
            for (JsonElement e : imgs) {
                JsonObject in = e.getAsJsonObject();
                JsonObject img = new JsonObject();
                img.addProperty(k.imgId, state.nextId(k.imgId));
                img.addProperty(k.id, Call.num(o, k.id));
                img.addProperty("imgKey", Call.str(in, "imgKey"));
                if (k == REPORT) {
                    Integer type = Call.num(in, "imgType");
                    img.addProperty("imgType", type == null ? 8 : type);
                }
                o.getAsJsonArray(k.imgs).add(img);
            }
        }
        o.addProperty("imgCount", o.getAsJsonArray(k.imgs).size());
        return o;
    }

    // ---------------------------------------------------------------- drugs, illnesses, details

    private Reply saveDrug(Call c, boolean create) {
        JsonObject body = c.obj();
        JsonObject d;
        if (create) {
            Integer userId = c.num("userId");
            if (userId == null || state.user(userId) == null) {
                return Reply.error(400, "no such user " + c.str("userId"));
            }
            JsonArray imgs = body.getAsJsonArray("drughistoryimgsList");
            String name = c.str("drugName");
            if ((name == null || name.trim().isEmpty()) && (imgs == null || imgs.size() == 0)) {
                return Reply.error(400, "a drug name or a photo is needed");
            }
            d = new JsonObject();
            d.addProperty("idDrugHistory", state.nextId("drugHistory"));
            d.addProperty("userId", String.valueOf(userId));
            d.addProperty("prompt", "");
            d.addProperty("drugHistoryStatus", 1);
            d.add("drughistoryimgsList", new JsonArray());
            records(state).drugs.put(Call.num(d, "idDrugHistory"), d);
        } else {
            Integer id = c.num("idDrugHistory");
            d = id == null ? null : records(state).drugs.get(id);
            if (d == null) {
                return Reply.error(404, "no drug history " + id);
            }
        }
        for (String key : new String[] {"drugName", "useMethod", "drugQuantity"}) {
            String v = c.str(key);
            d.addProperty(key, v == null ? "" : v);
        }
        JsonArray imgs = body.getAsJsonArray("drughistoryimgsList");
        if (imgs != null) {
            for (JsonElement e : imgs) {
                JsonObject img = new JsonObject();
                img.addProperty("idDrugHistoryImgs", state.nextId("drugHistoryImg"));
                img.addProperty("idDrugHistory", Call.num(d, "idDrugHistory"));
                img.addProperty("drugImgUrl", Call.str(e.getAsJsonObject(), "drugImgUrl"));
                d.getAsJsonArray("drughistoryimgsList").add(img);
            }
        }
        return Reply.json(d);
    }

    private List<Integer> drugLinks(int idAppointment) {
        List<Integer> links = records(state).drugLinks.get(idAppointment);
        if (links == null) {
            links = new ArrayList<Integer>();
            records(state).drugLinks.put(idAppointment, links);
        }
        return links;
    }

    /**
     * Applies a list of illnesses: entries with idAppointmentMedical name links held so far (dropped
     * when dropNamed), entries with medicalName new links. A POST (dropNamed false) replaces all.
     */
    private void setMedicals(int idAppointment, JsonArray list, boolean dropNamed) {
        JsonArray held = records(state).medicals.get(idAppointment);
        if (held == null || !dropNamed) {
            held = new JsonArray();
            records(state).medicals.put(idAppointment, held);
        }
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            Integer id = Call.num(e.getAsJsonObject(), "idAppointmentMedical");
            if (id != null) {
                removeById(held, "idAppointmentMedical", id);
            }
        }
        for (JsonElement e : list) {
            String name = Call.str(e.getAsJsonObject(), "medicalName");
            if (name != null && !name.trim().isEmpty()) {
                JsonObject m = new JsonObject();
                m.addProperty("idAppointmentMedical", state.nextId("appointmentMedical"));
                m.addProperty("idAppointment", idAppointment);
                m.addProperty("medicalName", name);
                m.addProperty("createDate", State.now());
                m.addProperty("updateDate", State.now());
                held.add(m);
            }
        }
    }

    private JsonArray drugList(int idAppointment) {
        JsonArray a = new JsonArray();
        List<Integer> links = records(state).drugLinks.get(idAppointment);
        if (links != null) {
            for (Integer id : links) {
                JsonObject d = records(state).drugs.get(id);
                if (d != null) {
                    a.add(d);
                }
            }
        }
        return a;
    }

    private JsonObject detailsJson(JsonObject d) {
        JsonObject o = d.deepCopy();
        int idAppointment = Call.num(d, "idAppointment");
        JsonArray medicals = records(state).medicals.get(idAppointment);
        o.add("appointmentmedicalList", medicals == null ? new JsonArray() : medicals.deepCopy());
        o.add("drughistoryList", drugList(idAppointment));
        return o;
    }

    /** Adds this group's parts of an appointment to its JSON (AppointApi's, or a bare one). */
    public static void attach(State state, JsonObject appointment) {
        Integer id = Call.num(appointment, "idAppointment");
        if (id == null) {
            return;
        }
        Records r = records(state);
        RecordApi api = new RecordApi();
        api.state = state;
        appointment.add("diseasedesc", r.desc.containsKey(id) ? r.desc.get(id).deepCopy() : null);
        appointment.add("doctoradvice", r.advice.containsKey(id) ? r.advice.get(id).deepCopy() : null);
        appointment.add("clinicreport", r.report.containsKey(id) ? r.report.get(id).deepCopy() : null);
        appointment.add("drughistoryList", api.drugList(id));
        JsonArray medicals = r.medicals.get(id);
        appointment.add("appointmentmedicalList", medicals == null ? new JsonArray() : medicals.deepCopy());
        appointment.add("appointmentdetails", r.details.containsKey(id) ? api.detailsJson(r.details.get(id)) : null);
    }

    /** The appointment as AppointApi shows it, with this group's parts (null for an unknown id). */
    private JsonObject appointment(int idAppointment) {
        return AppointApi.appointmentJson(state, idAppointment);
    }

    private static int removeById(JsonArray a, String key, Integer id) {
        int removed = 0;
        if (a == null || id == null) {
            return 0;
        }
        for (int i = a.size() - 1; i >= 0; i--) {
            if (id.equals(Call.num(a.get(i).getAsJsonObject(), key))) {
                a.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "ok");
        return o;
    }
}
