/*
 * Stand-in test server replacing the app's backend: appointments (create, list, status, visit
 * type, time, delete, the selected card and doctor), patient cards and their doctors. The
 * medical records of an appointment, its report and share link are RecordApi's.
 *
 * Shared state (for RecordApi and others), kept in State.extra:
 *   state.extra("appointments", AppointApi.Appointments.class)  id -> Appointment
 *   state.extra("patientcards", AppointApi.Cards.class)         id -> Card
 *   state.extra("doctors", AppointApi.Doctors.class)             id -> Doctor
 * An Appointment has idAppointment, userId, appointmentDate "yyyy-MM-dd HH:mm:ss",
 * appointmentStatus (1 booked, 2 overdue, 3 done, 6 deleted), treatmentType (0 none, 1..6),
 * idPatientCard and idDoctors (0 = none). AppointApi.appointmentJson(state, id) gives the reply
 * the app reads as AppointmentBean (null for an unknown id): these fields, "patientcard" (with
 * its "doctorsList"), "doctors", and RecordApi.attach's parts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Reply;

public class AppointApi implements StubServer.Api {

    /** Rows per page of the appointment list and of the card list. */
    public static final int PAGE = 10;
    public static final int DELETED = 6;

    public static class Appointment {
        public int idAppointment;
        public int userId;
        public String appointmentDate;
        public int appointmentStatus = 1;
        public int treatmentType;
        public int idPatientCard;
        public int idDoctors;
        public String createDate;
        public String updateDate;
    }

    public static class Card {
        public int idPatientCard;
        public int userId;
        /** Non-zero for a card made on the hospital/doctor screen of one appointment. */
        public int idAppointment;
        public String patientCardNum;
        public String hospitalName;
        public String hospitalAddress;
        public String hospitalPhone;
        public String hospitalLat;
        public String hospitalLng;
        public String createDate;
        public String updateDate;
    }

    public static class Doctor {
        public int idDoctors;
        public int idPatientCard;
        public String doctorName;
        public String doctorDepartment;
        public int doctorLevel;
    }

    public static class Appointments extends LinkedHashMap<Integer, Appointment> {
    }

    public static class Cards extends LinkedHashMap<Integer, Card> {
    }

    public static class Doctors extends LinkedHashMap<Integer, Doctor> {
    }

    private State state;

    public void register(StubServer s) {
        state = s.state;
        // ------------------------------------------------------------ appointments
        s.route("POST", "api/v1/appointment", new Handler() {
            public Reply handle(Call c) {
                Integer userId = c.num("userId");
                if (userId == null || state.user(userId) == null) {
                    return Reply.error(400, "unknown user");
                }
                String date = c.str("appointmentDate");
                if (!isDateTime(date)) {
                    return Reply.error(400, "appointmentDate must be yyyy-MM-dd HH:mm:ss");
                }
                Appointment a = new Appointment();
                a.idAppointment = state.nextId("appointment");
                a.userId = userId;
                a.appointmentDate = date;
                a.createDate = State.now();
                a.updateDate = a.createDate;
                appointments().put(a.idAppointment, a);
                state.addMessage(a.userId, a.idAppointment, 1, "就诊预约", "您预约了" + date.substring(0, 16) + "的就诊，请按时前往。", date);
                return Reply.json(appointmentJson(state, a));
            }
        });
        // PUT appointment carries either a new status or a new time.
        s.route("PUT", "api/v1/appointment", new Handler() {
            public Reply handle(Call c) {
                Appointment a = appointment(state, c.num("idAppointment"));
                if (a == null) {
                    return Reply.error(404, "no such appointment");
                }
                Integer status = c.num("appointmentStatus");
                String date = c.str("appointmentDate");
                if (status != null) {
                    if (status < 1 || status > 3) {
                        return Reply.error(400, "appointmentStatus must be 1..3");
                    }
                    a.appointmentStatus = status;
                    if (status == 3) {
                        state.addMessage(a.userId, a.idAppointment, 2, "就诊完成", "请记录本次就诊的诊断结果和医生建议。", a.appointmentDate);
                    }
                } else if (date != null) {
                    if (!isDateTime(date)) {
                        return Reply.error(400, "appointmentDate must be yyyy-MM-dd HH:mm:ss");
                    }
                    a.appointmentDate = date;
                    state.addMessage(a.userId, a.idAppointment, 1, "预约时间变更", "您的就诊时间已改为" + date.substring(0, 16) + "。", date);
                } else {
                    return Reply.error(400, "nothing to change");
                }
                a.updateDate = State.now();
                return Reply.json(appointmentJson(state, a));
            }
        });
        s.route("GET", "api/v1/appointment/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                Appointment a = appointment(state, c.intGroup(1));
                return a == null ? Reply.error(404, "no such appointment") : Reply.json(appointmentJson(state, a));
            }
        });
        s.route("GET", "api/v1/appointment/active/(\\d+)/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                List<Appointment> list = new ArrayList<Appointment>();
                for (Appointment a : appointments().values()) {
                    if (a.userId == c.intGroup(1) && a.appointmentStatus != DELETED) {
                        list.add(a);
                    }
                }
                Collections.sort(list, new Comparator<Appointment>() {
                    public int compare(Appointment x, Appointment y) {
                        int d = y.appointmentDate.compareTo(x.appointmentDate);
                        return d != 0 ? d : y.idAppointment - x.idAppointment;
                    }
                });
                JsonArray out = new JsonArray();
                for (Appointment a : page(list, c.intGroup(2))) {
                    out.add(appointmentJson(state, a));
                }
                return Reply.json(out);
            }
        });
        s.route("POST", "api/v1/appointment/delete/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                Appointment a = appointment(state, c.intGroup(1));
                if (a == null || a.appointmentStatus == DELETED) {
                    return Reply.error(404, "no such appointment");
                }
                a.appointmentStatus = DELETED;
                a.updateDate = State.now();
                return Reply.json(appointmentJson(state, a));
            }
        });
        s.route("PUT", "api/v1/appointment/updateTreatmentType", new Handler() {
            public Reply handle(Call c) {
                Appointment a = appointment(state, c.num("idAppointment"));
                Integer type = c.num("treatmentType");
                if (a == null) {
                    return Reply.error(404, "no such appointment");
                }
                if (type == null || type < 1 || type > 6) {
                    return Reply.error(400, "treatmentType must be 1..6");
                }
                a.treatmentType = type;
                a.updateDate = State.now();
                return Reply.json(appointmentJson(state, a));
            }
        });
        s.route("PUT", "api/v1/appointment/selectedcard", new Handler() {
            public Reply handle(Call c) {
                Appointment a = appointment(state, c.num("idAppointment"));
                Integer id = c.num("idPatientCard");
                if (a == null || id == null || cards().get(id) == null) {
                    return Reply.error(404, "no such appointment or card");
                }
                if (a.idPatientCard != id) {
                    a.idDoctors = 0;
                }
                a.idPatientCard = id;
                a.updateDate = State.now();
                return Reply.json(appointmentJson(state, a));
            }
        });
        s.route("PUT", "api/v1/appointment/selecteddoctor", new Handler() {
            public Reply handle(Call c) {
                Appointment a = appointment(state, c.num("idAppointment"));
                Integer id = c.num("idDoctors");
                if (a == null || id == null || (id != 0 && doctors().get(id) == null)) {
                    return Reply.error(404, "no such appointment or doctor");
                }
                a.idDoctors = id;
                a.updateDate = State.now();
                return Reply.json(appointmentJson(state, a));
            }
        });
        // ------------------------------------------------------------ patient cards
        s.route("GET", "api/v1/patientcard/list/(\\d+)(?:/(\\d+))?", new Handler() {
            public Reply handle(Call c) {
                List<Card> list = new ArrayList<Card>();
                for (Card k : cards().values()) {
                    if (k.userId == c.intGroup(1) && k.idAppointment == 0) {
                        list.add(0, k);
                    }
                }
                JsonArray out = new JsonArray();
                for (Card k : c.group(2) == null ? list : page(list, c.intGroup(2))) {
                    out.add(cardJson(state, k));
                }
                return Reply.json(out);
            }
        });
        s.route("GET", "api/v1/patientcard/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                Card k = cards().get(c.intGroup(1));
                return k == null ? Reply.error(404, "no such card") : Reply.json(cardJson(state, k));
            }
        });
        s.route("POST", "api/v1/patientcard", new Handler() {
            public Reply handle(Call c) {
                JsonObject b = c.obj();
                Appointment a = null;
                Integer idAppointment = c.num("idAppointment");
                if (idAppointment != null && idAppointment != 0) {
                    a = appointment(state, idAppointment);
                    if (a == null) {
                        return Reply.error(404, "no such appointment");
                    }
                }
                Integer userId = c.num("userId");
                Card k = new Card();
                k.idPatientCard = state.nextId("patientcard");
                k.userId = a != null ? a.userId : userId != null && userId != 0 ? userId : c.user != null ? c.user.id : 0;
                if (state.user(k.userId) == null) {
                    return Reply.error(400, "unknown user");
                }
                k.idAppointment = a == null ? 0 : a.idAppointment;
                k.createDate = State.now();
                applyCard(k, b);
                cards().put(k.idPatientCard, k);
                int first = 0;
                if (b.get("doctorsList") != null && b.get("doctorsList").isJsonArray()) {
                    for (JsonElement e : b.getAsJsonArray("doctorsList")) {
                        Doctor d = new Doctor();
                        d.idDoctors = state.nextId("doctor");
                        d.idPatientCard = k.idPatientCard;
                        applyDoctor(d, e.getAsJsonObject());
                        doctors().put(d.idDoctors, d);
                        first = first == 0 ? d.idDoctors : first;
                    }
                }
                if (a != null) {
                    a.idPatientCard = k.idPatientCard;
                    a.idDoctors = first;
                    a.updateDate = State.now();
                }
                return Reply.json(cardJson(state, k));
            }
        });
        s.route("PUT", "api/v1/patientcard", new Handler() {
            public Reply handle(Call c) {
                Card k = cards().get(c.num("idPatientCard"));
                if (k == null) {
                    return Reply.error(404, "no such card");
                }
                applyCard(k, c.obj());
                return Reply.json(cardJson(state, k));
            }
        });
        s.route("DELETE", "api/v1/patientcard/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                Card k = cards().remove(c.intGroup(1));
                if (k == null) {
                    return Reply.error(404, "no such card");
                }
                for (Doctor d : new ArrayList<Doctor>(doctors().values())) {
                    if (d.idPatientCard == k.idPatientCard) {
                        doctors().remove(d.idDoctors);
                    }
                }
                return Reply.json(cardJson(state, k));
            }
        });
        // ------------------------------------------------------------ doctors
        s.route("POST", "api/v1/doctor", new Handler() {
            public Reply handle(Call c) {
                Integer card = c.num("idPatientCard");
                if (card == null || cards().get(card) == null) {
                    return Reply.error(404, "no such card");
                }
                if (c.str("doctorName") == null || c.str("doctorName").trim().isEmpty()) {
                    return Reply.error(400, "doctorName is required");
                }
                Doctor d = new Doctor();
                d.idDoctors = state.nextId("doctor");
                d.idPatientCard = card;
                applyDoctor(d, c.obj());
                doctors().put(d.idDoctors, d);
                return Reply.json(doctorJson(d));
            }
        });
        s.route("PUT", "api/v1/doctor", new Handler() {
            public Reply handle(Call c) {
                Doctor d = doctors().get(c.num("idDoctors"));
                if (d == null) {
                    return Reply.error(404, "no such doctor");
                }
                applyDoctor(d, c.obj());
                return Reply.json(doctorJson(d));
            }
        });
        s.route("DELETE", "api/v1/doctor/(\\d+)", new Handler() {
            public Reply handle(Call c) {
                Doctor d = doctors().remove(c.intGroup(1));
                return d == null ? Reply.error(404, "no such doctor") : Reply.json(doctorJson(d));
            }
        });
    }

    // ---------------------------------------------------------------- state

    private Appointments appointments() {
        return state.extra("appointments", Appointments.class);
    }

    private Cards cards() {
        return state.extra("patientcards", Cards.class);
    }

    private Doctors doctors() {
        return state.extra("doctors", Doctors.class);
    }

    /** The appointment of an id (deleted ones included), or null. */
    public static Appointment appointment(State state, Integer id) {
        return id == null ? null : state.extra("appointments", Appointments.class).get(id);
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    static boolean isDateTime(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat(State.DATE_TIME);
        f.setLenient(false);
        try {
            f.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Copies the card fields present in a body (absent keys keep their value). */
    private static void applyCard(Card k, JsonObject b) {
        k.patientCardNum = b.has("patientCardNum") ? Call.str(b, "patientCardNum") : k.patientCardNum;
        k.hospitalName = b.has("hospitalName") ? Call.str(b, "hospitalName") : k.hospitalName;
        k.hospitalAddress = b.has("hospitalAddress") ? Call.str(b, "hospitalAddress") : k.hospitalAddress;
        k.hospitalPhone = b.has("hospitalPhone") ? Call.str(b, "hospitalPhone") : k.hospitalPhone;
        k.hospitalLat = b.has("hospitalLat") ? Call.str(b, "hospitalLat") : k.hospitalLat;
        k.hospitalLng = b.has("hospitalLng") ? Call.str(b, "hospitalLng") : k.hospitalLng;
        k.updateDate = State.now();
    }

    private static void applyDoctor(Doctor d, JsonObject b) {
        d.doctorName = b.has("doctorName") ? Call.str(b, "doctorName") : d.doctorName;
        d.doctorDepartment = b.has("doctorDepartment") ? Call.str(b, "doctorDepartment") : d.doctorDepartment;
        Integer level = Call.num(b, "doctorLevel");
        d.doctorLevel = level != null ? level : d.doctorLevel;
    }

    // ---------------------------------------------------------------- JSON

    /** An appointment as the app reads it (AppointmentBean), with its card, doctor and records. */
    public static JsonObject appointmentJson(State state, Appointment a) {
        JsonObject o = new JsonObject();
        o.addProperty("idAppointment", a.idAppointment);
        o.addProperty("userId", a.userId);
        o.addProperty("appointmentDate", a.appointmentDate);
        o.addProperty("appointmentStatus", a.appointmentStatus);
        o.addProperty("treatmentType", a.treatmentType);
        Card k = state.extra("patientcards", Cards.class).get(a.idPatientCard);
        Doctor d = state.extra("doctors", Doctors.class).get(a.idDoctors);
        o.addProperty("idPatientCard", k == null ? 0 : k.idPatientCard);
        o.addProperty("idDoctors", d == null ? 0 : d.idDoctors);
        o.add("patientcard", k == null ? null : cardJson(state, k));
        o.add("doctors", d == null ? null : doctorJson(d));
        o.addProperty("createDate", a.createDate);
        o.addProperty("updateDate", a.updateDate);
        RecordApi.attach(state, o);
        return o;
    }

    /** The reply of an appointment id (deleted ones included), or null when there is none. */
    public static JsonObject appointmentJson(State state, int idAppointment) {
        Appointment a = appointment(state, idAppointment);
        return a == null ? null : appointmentJson(state, a);
    }

    /** A card as the app reads it (VisitMangeBean), with its doctors. */
    public static JsonObject cardJson(State state, Card k) {
        JsonObject o = new JsonObject();
        o.addProperty("idPatientCard", k.idPatientCard);
        o.addProperty("userId", k.userId);
        o.addProperty("idAppointment", k.idAppointment);
        o.addProperty("patientCardNum", k.patientCardNum);
        o.addProperty("hospitalName", k.hospitalName);
        o.addProperty("hospitalAddress", k.hospitalAddress);
        o.addProperty("hospitalPhone", k.hospitalPhone);
        o.addProperty("hospitalLat", k.hospitalLat);
        o.addProperty("hospitalLng", k.hospitalLng);
        JsonArray list = new JsonArray();
        for (Doctor d : state.extra("doctors", Doctors.class).values()) {
            if (d.idPatientCard == k.idPatientCard) {
                list.add(doctorJson(d));
            }
        }
        o.add("doctorsList", list);
        return o;
    }

    static JsonObject doctorJson(Doctor d) {
        JsonObject o = new JsonObject();
        o.addProperty("idDoctors", d.idDoctors);
        o.addProperty("idPatientCard", d.idPatientCard);
        o.addProperty("doctorName", d.doctorName);
        o.addProperty("doctorDepartment", d.doctorDepartment);
        o.addProperty("doctorLevel", d.doctorLevel);
        return o;
    }
}
