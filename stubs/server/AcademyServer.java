// Stand-in for the academy's server, which can't be had here: a working replacement written from the
// app's own calls. It keeps every academy's courses, classes, students, attendance, settings, phone tokens,
// days of last use and the queue of texts for the relay in memory, starting from a seed file, and answers
// find_hk_code.aspx, android_answer.aspx and android_ansewer1.aspx with the data in <span id="Label1">.
// Start: java stubs/server/AcademyServer.java [PORT] [SEED]   (listens on 127.0.0.1 only)
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AcademyServer {
    static class Student {
        String name, card, grade, ban, tel, hphone, hp2, bigo, smsChk, wonbiDay;
    }

    static class Academy {
        String name, use, use1, lastDay;
        String inC = "1", outC = "1", sameCardTime = "", inTxt = "", outTxt = "", gsTxt = "", wbTxt = "", noticeDay = "0";
        final Map<String, List<String>> courses = new LinkedHashMap<>();
        final Map<Integer, Student> students = new TreeMap<>();
        final Map<String, Map<Integer, String[]>> attendance = new HashMap<>(); // day -> key -> {in, out, state}
    }

    static class Text {
        int seq;
        String code, phone, text;
        boolean sent;
    }

    final Map<String, String[]> accounts = new HashMap<>(); // id -> {password, academy code}
    final Map<String, Academy> academies = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>(); // phone -> push token
    final List<Text> queue = new ArrayList<>();
    int nextKey = 1, nextSeq = 1;
    HttpServer http;

    // Seed lines, tab-separated: "account id password code name use use1" and "text code phone text"
    public AcademyServer(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("account")) {
                accounts.put(f[1], new String[]{f[2], f[3]});
                Academy a = new Academy();
                a.name = f[4];
                a.use = f[5];
                a.use1 = f[6];
                academies.put(f[3], a);
            } else if (f[0].equals("text")) {
                queueText(f[1], f[2], f[3]);
            }
        }
    }

    public synchronized void queueText(String code, String phone, String text) {
        Text t = new Text();
        t.seq = nextSeq++;
        t.code = code;
        t.phone = phone;
        t.text = text;
        queue.add(t);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String body = null;
            if (page.equals("find_hk_code.aspx")) {
                String[] login = login(q.get("id"), q.get("pass"));
                body = span("Label1", login[0]) + span("Label2", login[1]);
            } else if (page.equals("android_answer.aspx") || page.equals("android_ansewer1.aspx")) {
                body = span("Label1", answer(q));
            }
            byte[] out = ("<html><body><form>" + body + "</form></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static String span(String id, String data) {
        return "<span id=\"" + id + "\">" + data + "</span>";
    }

    static Map<String, String> parse(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a lone % stays as it came
            }
            q.put(pair.substring(0, eq), value);
        }
        return q;
    }

    synchronized String[] login(String id, String pass) {
        String[] account = accounts.get(id);
        if (account == null || !account[0].equals(pass)) return new String[]{"", ""};
        return new String[]{account[1], academies.get(account[1]).name};
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }

    static String now() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    // The data of Label1 for one call, named by fun_name
    public synchronized String answer(Map<String, String> q) {
        String fun = q.getOrDefault("fun_name", "");
        if (fun.equals("token_update")) {
            tokens.put(q.get("hp"), q.get("token"));
            return "";
        }
        if (fun.equals("sms_data_fix")) {
            for (String seq : q.getOrDefault("seq", "").split("&#&"))
                for (Text t : queue)
                    if (String.valueOf(t.seq).equals(seq)) t.sent = true;
            return "";
        }
        Academy a = academies.get(q.get("hk_code"));
        if (a == null) return "";
        String grade = q.get("grade_name"), ban = q.get("ban_name");
        StringBuilder sb = new StringBuilder();
        switch (fun) {
            case "hk_name1":
                return a.name + "&#&" + a.use + "&#&" + a.use1;
            case "lald":
                a.lastDay = day(new Date());
                return "";
            case "hk_name_save":
                a.name = q.get("hk_name");
                return "저장 되었습니다";
            case "setting_load":
                for (String v : new String[]{a.name, a.inC, a.outC, a.sameCardTime, a.inTxt, a.outTxt, a.gsTxt, a.wbTxt, a.noticeDay})
                    sb.append(v).append(" &%&");
                return sb.toString();
            case "setting_save":
                a.inC = q.get("in_c");
                a.outC = q.get("out_c");
                a.inTxt = q.get("in_txt");
                a.outTxt = q.get("out_txt");
                a.gsTxt = q.get("gs_txt");
                a.wbTxt = q.get("wb_txt");
                a.noticeDay = q.get("wb_notice_day");
                a.sameCardTime = q.get("same_card_time");
                return "저장 되었습니다";
            case "grade":
                return String.join("&%&", a.courses.keySet());
            case "ban":
                return String.join("&%&", a.courses.getOrDefault(grade, List.of()));
            case "grade_save":
                return a.courses.putIfAbsent(q.get("grade_name_save"), new ArrayList<>()) == null ? "저장 되었습니다" : "이미 등록된 과정입니다";
            case "grade_delete":
                return a.courses.remove(q.get("grade_name_delete")) != null ? "삭제 되었습니다" : "등록되지 않은 과정입니다";
            case "ban_save":
                if (!a.courses.containsKey(grade)) return "과정을 선택하여 주십시요";
                if (a.courses.get(grade).contains(ban)) return "이미 등록된 반입니다";
                a.courses.get(grade).add(ban);
                return "저장 되었습니다";
            case "ban_delete":
                return a.courses.containsKey(grade) && a.courses.get(grade).remove(ban) ? "삭제 되었습니다" : "등록되지 않은 반입니다";
            case "won_load":
            case "won_ser":
                for (Map.Entry<Integer, Student> e : a.students.entrySet()) {
                    Student s = e.getValue();
                    if (fun.equals("won_ser") ? s.name.contains(q.get("ser_name")) : s.grade.equals(grade) && s.ban.equals(ban))
                        sb.append(s.name).append("&#&").append(e.getKey()).append("&%&");
                }
                return sb.toString();
            case "won_view1": {
                Student s = a.students.get(key(q.get("keyindex")));
                if (s == null) return "";
                for (String v : new String[]{s.name, s.card, s.grade, s.ban, s.tel, s.hphone, s.hp2, s.bigo, s.smsChk})
                    sb.append(v).append(" &#&");
                return sb.append(s.wonbiDay).append(' ').toString();
            }
            case "won_new_save1":
                a.students.put(nextKey++, fill(new Student(), q));
                return "저장 되었습니다";
            case "won_update1": {
                Student s = a.students.get(key(q.get("key_index")));
                if (s == null) return "수정할 원생을 선택하여 주십시요";
                fill(s, q);
                return "저장 되었습니다";
            }
            case "won_delete":
                return a.students.remove(key(q.get("key_index"))) != null ? "삭제 되었습니다" : "등록되지 않은 원생입니다";
            case "chul_won_load": {
                Map<Integer, String[]> days = a.attendance.getOrDefault(q.getOrDefault("chul_day", day(new Date())), Map.of());
                for (Map.Entry<Integer, Student> e : a.students.entrySet()) {
                    Student s = e.getValue();
                    if (!s.grade.equals(grade) || !s.ban.equals(ban)) continue;
                    String[] r = days.getOrDefault(e.getKey(), new String[]{"", "", "0"});
                    sb.append(s.name).append("&#&").append(e.getKey()).append("&#&").append(s.hphone).append("&#&")
                            .append(r[0]).append("&#&").append(r[1]).append("&#&").append(r[2]).append("&%&");
                }
                return sb.toString();
            }
            case "won_is":
            case "won_ts":
            case "won_gs": {
                Map<Integer, String[]> days = a.attendance.computeIfAbsent(q.get("day_t"), d -> new HashMap<>());
                int count = 0;
                for (String k : q.getOrDefault("keyindexs", "").split("&%&")) {
                    Integer key = key(k);
                    if (!a.students.containsKey(key)) continue;
                    String[] r = days.computeIfAbsent(key, x -> new String[]{"", "", "0"});
                    if (fun.equals("won_is")) {
                        r[0] = now();
                        r[2] = "1";
                    } else if (fun.equals("won_ts")) {
                        r[1] = now();
                        r[2] = "2";
                    } else {
                        r[2] = "3";
                    }
                    count++;
                }
                return count + "명 처리 되었습니다";
            }
            case "sms_wonbi_day": {
                Calendar due = Calendar.getInstance();
                due.add(Calendar.DATE, Integer.parseInt(a.noticeDay));
                for (Student s : a.students.values())
                    if (s.smsChk.equals("1") && s.wonbiDay.equals(String.valueOf(due.get(Calendar.DAY_OF_MONTH))))
                        sb.append(s.name).append(" &#&").append(s.hphone).append(" &%&");
                return sb.length() == 0 ? "" : a.noticeDay + " @&@" + a.wbTxt + " @&@" + sb;
            }
            case "sms_data_load":
                for (Text t : queue)
                    if (!t.sent && t.code.equals(q.get("hk_code")))
                        sb.append(t.phone).append("&#&").append(t.text).append("&#&").append(t.seq).append("&%&");
                return sb.toString();
            default:
                return "";
        }
    }

    static Integer key(String k) {
        try {
            return Integer.valueOf(k);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Student fill(Student s, Map<String, String> q) {
        s.name = q.get("name");
        s.card = q.get("card_num");
        s.grade = q.get("grade_name");
        s.ban = q.get("ban_name");
        s.tel = q.get("tel");
        s.hphone = q.get("hphone");
        s.hp2 = q.get("hp1");
        s.bigo = q.get("bigo");
        s.smsChk = q.get("sms_chk");
        s.wonbiDay = q.get("wonbi_day");
        return s;
    }

    public static void main(String[] args) throws IOException {
        AcademyServer server = new AcademyServer(Path.of(args.length > 1 ? args[1] : "stubs/server/seed.tsv"));
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("academy server stand-in on 127.0.0.1:" + port);
    }
}
