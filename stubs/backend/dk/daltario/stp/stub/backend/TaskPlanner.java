/*
 * Part of the stand-in for DialogNet's backend servers (see BackendStub): the task-planner API that
 * dialognet/network/TaskApi calls. Users by location, templates, tasks of a period with repeating
 * series expanded into occurrences, create/update (multipart), change or delete one occurrence,
 * delete a series. Instants are Unix seconds in the client's floating-UTC basis.
 */
package dk.daltario.stp.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import static dk.daltario.stp.stub.backend.BackendStub.envelope;
import static dk.daltario.stp.stub.backend.BackendStub.id;
import static dk.daltario.stp.stub.backend.BackendStub.parseLong;
import static dk.daltario.stp.stub.backend.BackendStub.str;

final class TaskPlanner {
    private static final long DAY = 86400;
    private final BackendStub stub;

    TaskPlanner(BackendStub stub) {
        this.stub = stub;
    }

    BackendStub.Reply handle(Req r) {
        String p = r.path;
        int u = p.indexOf("/users/GET/");
        if (u >= 0 && "GET".equals(r.method)) return users(p.substring(u + 11), r);
        int t = p.indexOf("/taskplaner/");
        String prefix = t >= 0 ? p.substring(0, t) : "", rest = t >= 0 ? p.substring(t + 12) : "";
        if ("GET".equals(r.method) && rest.equals("GetTemplate")) return ok(templates(r, prefix));
        if ("GET".equals(r.method) && rest.startsWith("GET/")) return tasks(rest.substring(4), r, prefix);
        if ("POST".equals(r.method) && rest.equals("POST")) return save(r, prefix);
        if ("POST".equals(r.method) && rest.startsWith("POST/")) return exclude(parseLong(rest.substring(5), 0), r, prefix);
        if ("DELETE".equals(r.method) && rest.equals("DELETE")) return delete(r);
        return BackendStub.Reply.text(404, "text/plain; charset=utf-8", "No task-planner call " + r.method + " " + p);
    }

    private static BackendStub.Reply ok(JsonArray data) {
        return BackendStub.Reply.json(envelope("1", "", data));
    }

    private static BackendStub.Reply fail(String message) {
        return BackendStub.Reply.json(envelope("0", message, new JsonArray()));
    }

    private BackendStub.Reply users(String location, Req r) {
        JsonObject all = stub.store.getAsJsonObject("taskUsers");
        JsonArray out = new JsonArray();
        String userId = r.get("userId");
        if (all.has(location)) {
            for (JsonElement e : all.getAsJsonArray(location)) {
                if (userId != null && !userId.equals(String.valueOf(id(e.getAsJsonObject())))) continue;
                JsonObject o = e.getAsJsonObject().deepCopy();
                if (!o.has("type")) o.addProperty("type", "docEmployee");
                o.addProperty("state", "synchronized");
                if (!o.has("sortOrder")) o.addProperty("sortOrder", 0);
                out.add(o);
            }
        }
        return ok(out);
    }

    private JsonArray templates(Req r, String prefix) {
        JsonArray out = new JsonArray();
        for (JsonElement e : stub.store.getAsJsonArray("templates")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("media", mediaUrl(r, prefix, o.remove("mediaId")));
            out.add(o);
        }
        return out;
    }

    private String mediaUrl(Req r, String prefix, JsonElement mediaId) {
        if (mediaId == null || mediaId.isJsonNull()) return null;
        BackendStub.Media m = stub.media(mediaId.getAsLong());
        String host = r.host != null ? r.host : "localhost:" + stub.port();
        return "http://" + host + prefix + "/media/" + mediaId.getAsLong() + "." + (m == null ? "bin" : m.ext);
    }

    private JsonObject task(long id) {
        for (JsonElement e : stub.store.getAsJsonArray("tasks")) if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        return null;
    }

    /** A stored task as the app reads it, at one start (an occurrence of a series, or the task itself). */
    private JsonObject out(JsonObject t, long start, Req r, String prefix) {
        JsonObject o = t.deepCopy();
        long duration = t.get("end_date").getAsLong() - t.get("start_date").getAsLong();
        o.remove("location_id");
        o.remove("exceptions");
        o.addProperty("media", mediaUrl(r, prefix, o.remove("mediaId")));
        o.addProperty("start_date", start);
        o.addProperty("end_date", start + duration);
        if (!o.has("recurring")) o.add("recurring", JsonNull.INSTANCE);
        o.addProperty("type", "docTask");
        o.addProperty("state", "synchronized");
        return o;
    }

    private BackendStub.Reply tasks(String location, Req r, String prefix) {
        long from = parseLong(r.get("start_date"), Long.MIN_VALUE), to = parseLong(r.get("end_date"), Long.MAX_VALUE);
        String employee = r.get("employee_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : stub.store.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!location.equals(str(t, "location_id"))) continue;
            JsonArray employees = t.has("employee_ids") && t.get("employee_ids").isJsonArray() ? t.getAsJsonArray("employee_ids") : new JsonArray();
            // One employee's list holds his tasks and the unassigned ones.
            if (employee != null && employees.size() > 0 && !employees.contains(new JsonPrimitive(parseLong(employee, -1)))) continue;
            long start = t.get("start_date").getAsLong();
            if (frequency(t) == 0) {
                if (start >= from && start <= to) out.add(out(t, start, r, prefix));
                continue;
            }
            JsonObject rule = t.getAsJsonObject("recurring");
            long day0 = Math.floorDiv(start, DAY), timeOfDay = Math.floorMod(start, DAY);
            long last = Math.min(Math.floorDiv(to, DAY), day0 + 20 * 366);
            if (rule.has("stopDate") && !rule.get("stopDate").isJsonNull()) last = Math.min(last, Math.floorDiv(rule.get("stopDate").getAsLong(), DAY));
            long limit = rule.has("repeatLength") && !rule.get("repeatLength").isJsonNull() && rule.get("repeatLength").getAsLong() > 0
                    ? rule.get("repeatLength").getAsLong() : Long.MAX_VALUE;
            JsonArray exceptions = t.has("exceptions") ? t.getAsJsonArray("exceptions") : new JsonArray();
            long count = 0;
            for (long d = day0; d <= last && count < limit; d++) {
                if (!occursOn(rule, day0, d)) continue;
                count++;
                long occStart = d * DAY + timeOfDay;
                if (!exceptions.contains(new JsonPrimitive(d)) && occStart >= from && occStart <= to) out.add(out(t, occStart, r, prefix));
            }
        }
        return ok(out);
    }

    private static int frequency(JsonObject t) {
        if (!t.has("recurring") || !t.get("recurring").isJsonObject()) return 0;
        JsonElement f = t.getAsJsonObject("recurring").get("frequency");
        return f == null || f.isJsonNull() || f.getAsString().isEmpty() ? 0 : f.getAsInt();
    }

    private static int first(JsonObject rule, String key) {
        JsonElement v = rule.get(key);
        return v != null && v.isJsonArray() && v.getAsJsonArray().size() > 0 ? v.getAsJsonArray().get(0).getAsInt() : 0;
    }

    /** Days flags: Sunday 1, Monday 2, Tuesday 4 … Saturday 64. */
    private static int flag(LocalDate d) {
        return 1 << (d.getDayOfWeek().getValue() % 7);
    }

    private static boolean occursOn(JsonObject rule, long day0, long day) {
        int interval = Math.max(1, rule.has("repeatInterval") ? rule.get("repeatInterval").getAsInt() : 1);
        LocalDate start = LocalDate.ofEpochDay(day0), d = LocalDate.ofEpochDay(day);
        switch (rule.get("frequency").getAsInt()) {
            case 1: // Daily
                return (day - day0) % interval == 0;
            case 2: { // Weekly, Monday-first weeks
                long weeks = ChronoUnit.WEEKS.between(start.with(DayOfWeek.MONDAY), d.with(DayOfWeek.MONDAY));
                int mask = 0;
                if (rule.get("days") != null && rule.get("days").isJsonArray()) {
                    for (JsonElement x : rule.getAsJsonArray("days")) mask |= Math.max(0, x.getAsInt());
                }
                if (mask == 0) mask = flag(start);
                return weeks % interval == 0 && (mask & flag(d)) != 0;
            }
            case 3: { // Monthly
                long months = (d.getYear() * 12L + d.getMonthValue()) - (start.getYear() * 12L + start.getMonthValue());
                if (months % interval != 0) return false;
                int dayFlag = first(rule, "days"), nth = first(rule, "intervals");
                if (dayFlag == 0 || nth == 0) return d.getDayOfMonth() == start.getDayOfMonth();
                return d.equals(nthDay(d.withDayOfMonth(1), dayFlag, nth));
            }
            default:
                return false;
        }
    }

    /** The First(1)/Second(2)/Third(4)/Fourth(8)/Last(16) day (-2), working day (-1) or weekday flag of the month. */
    private static LocalDate nthDay(LocalDate monthStart, int dayFlag, int nth) {
        boolean last = nth == 16;
        int k = nth == 1 ? 1 : nth == 2 ? 2 : nth == 4 ? 3 : 4;
        LocalDate end = monthStart.with(TemporalAdjusters.lastDayOfMonth());
        if (dayFlag == -2) return last ? end : monthStart.plusDays(k - 1);
        LocalDate found = null;
        int seen = 0;
        for (LocalDate x = monthStart; !x.isAfter(end); x = x.plusDays(1)) {
            boolean match = dayFlag == -1 ? x.getDayOfWeek().getValue() <= 5 : flag(x) == dayFlag;
            if (!match) continue;
            found = x;
            if (!last && ++seen == k) return x;
        }
        return last ? found : null;
    }

    /** Create or update (POST): id 0 creates, otherwise the task (or whole series) is replaced by the parts. */
    private BackendStub.Reply save(Req r, String prefix) {
        long id = parseLong(r.get("id"), 0);
        JsonObject t = id == 0 ? new JsonObject() : task(id);
        if (t == null) return fail("Unknown task " + id);
        String refusal = fill(t, r);
        if (refusal != null) return fail(refusal);
        if (id == 0) {
            t.addProperty("id", stub.newId());
            stub.store.getAsJsonArray("tasks").add(t);
        }
        JsonArray data = new JsonArray();
        data.add(out(t, t.get("start_date").getAsLong(), r, prefix));
        return ok(data);
    }

    /** Change one occurrence (POST/{end}): one occurrence of a series becomes a task of its own; a plain task is simply updated. */
    private BackendStub.Reply exclude(long end, Req r, String prefix) {
        JsonObject series = task(parseLong(r.get("id"), 0));
        if (series == null) return fail("Unknown task " + r.get("id"));
        if (frequency(series) == 0) return save(r, prefix);
        JsonObject t = new JsonObject();
        String refusal = fill(t, r);
        if (refusal != null) return fail(refusal);
        t.remove("recurring");
        if (!t.has("mediaId") && series.has("mediaId") && !"true".equals(r.get("clear_media"))) t.add("mediaId", series.get("mediaId"));
        addException(series, end);
        t.addProperty("id", stub.newId());
        stub.store.getAsJsonArray("tasks").add(t);
        JsonArray data = new JsonArray();
        data.add(out(t, t.get("start_date").getAsLong(), r, prefix));
        return ok(data);
    }

    /** Leaves out the occurrence that ends at end, or else the one on end's calendar day. */
    private static void addException(JsonObject series, long end) {
        long start = series.get("start_date").getAsLong();
        long duration = series.get("end_date").getAsLong() - start;
        long day = Math.floorMod(end - duration - start, DAY) == 0 ? Math.floorDiv(end - duration, DAY) : Math.floorDiv(end, DAY);
        if (!series.has("exceptions")) series.add("exceptions", new JsonArray());
        if (!series.getAsJsonArray("exceptions").contains(new JsonPrimitive(day))) series.getAsJsonArray("exceptions").add(day);
    }

    private BackendStub.Reply delete(Req r) {
        if (r.get("ids") != null) {
            for (String id : r.get("ids").split(",")) {
                JsonObject t = task(parseLong(id, -1));
                if (t != null) stub.store.getAsJsonArray("tasks").remove(t);
            }
            return ok(new JsonArray());
        }
        JsonObject t = task(parseLong(r.get("id"), -1));
        if (t == null) return fail("Unknown task " + r.get("id"));
        if (r.get("end_date") != null) {
            if (frequency(t) == 0) return fail("Task " + id(t) + " does not repeat");
            addException(t, parseLong(r.get("end_date"), 0));
        } else {
            stub.store.getAsJsonArray("tasks").remove(t);
        }
        return ok(new JsonArray());
    }

    /** Copies the multipart parts of a save or an occurrence change onto a task; returns why they can't be taken, or null. */
    private String fill(JsonObject t, Req r) {
        if (r.get("name") == null || r.get("name").trim().isEmpty()) return "A task needs a name";
        if (r.get("start_date") == null || r.get("end_date") == null) return "A task needs start_date and end_date";
        long start = parseLong(r.get("start_date"), 0), end = parseLong(r.get("end_date"), 0);
        if (end < start && !isRule(r.get("recurring"))) return "The task ends before it starts";
        t.addProperty("name", r.get("name"));
        t.addProperty("fldText", r.get("fldText") == null ? "" : r.get("fldText"));
        if (r.get("location_id") != null) t.addProperty("location_id", r.get("location_id"));
        t.add("employee_ids", r.get("employee_ids") == null ? new JsonArray() : new JsonParser().parse(r.get("employee_ids")));
        t.add("resident_ids", r.get("resident_ids") == null ? new JsonArray() : new JsonParser().parse(r.get("resident_ids")));
        t.addProperty("status", parseLong(r.get("status"), 0));
        t.add("template", r.get("template") == null ? JsonNull.INSTANCE : new JsonParser().parse(r.get("template")));
        if (isRule(r.get("recurring"))) {
            JsonObject rule = new JsonParser().parse(r.get("recurring")).getAsJsonObject();
            rule.addProperty("starttime", start);
            t.add("recurring", rule);
            // A series keeps its time of day and length; the end may name another day.
            end = start + Math.floorMod(Math.floorMod(end, DAY) - Math.floorMod(start, DAY), DAY);
        } else {
            t.add("recurring", JsonNull.INSTANCE);
        }
        t.addProperty("start_date", start);
        t.addProperty("end_date", end);
        Req.Upload media = r.files.get("media");
        if (media != null) {
            t.addProperty("mediaId", stub.addMedia(media.mime, BackendStub.extension(media.fileName), media.bytes));
        } else if ("true".equals(r.get("clear_media"))) {
            t.remove("mediaId");
        }
        return null;
    }

    private static boolean isRule(String recurring) {
        if (recurring == null) return false;
        try {
            JsonObject rule = new JsonParser().parse(recurring).getAsJsonObject();
            JsonElement f = rule.get("frequency");
            return f != null && !f.isJsonNull() && !f.getAsString().isEmpty() && f.getAsInt() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
