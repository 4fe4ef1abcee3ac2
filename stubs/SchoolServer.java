/*
 * Stand-in for the school's timetable server (lyceum.urfu.ru/study), which is out of reach here.
 * It computes every answer to the app's requests from two plain files in its data folder:
 * timetable.txt (classes, teachers, rooms and lessons) and changes.txt (the changes page), read
 * again on each request. JDK only: run it as `java stubs/SchoolServer.java [port] [data folder]`;
 * the app reaches it through the JVM's http.proxyHost=127.0.0.1 and http.proxyPort=port.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class SchoolServer {

    static final String BAD_REQUEST = "Bad Request";
    static final String NO_TIMETABLE = "Timetable does not exist";
    static final String DAY_NO_LESSONS = "This day has no lessons";
    static final String TEACHER_NO_LESSONS = "Teacher does not exist or has no lessons";
    /** Day names by number, Sunday = 0, as the app numbers the rooms requests. */
    static final String[] DAYS = {"Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18222;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs");
        start(port, dir);
        System.out.println("Stand-in school server on 127.0.0.1:" + port + ", data in " + dir.toAbsolutePath());
    }

    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String type = "text/plain; charset=utf-8";
            String body;
            if (path.equals("/study/mobile.php")) {
                body = mobile(query(exchange.getRequestURI().getRawQuery()), new Data(dir));
            } else if (path.equals("/study/izmenHtml.php")) {
                body = changesPage(new Data(dir));
                type = "text/html; charset=utf-8";
            } else {
                body = BAD_REQUEST;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** The app sends names URL-encoded in cp1251. */
    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "windows-1251"));
            }
        }
        return query;
    }

    static String mobile(Map<String, String> query, Data data) {
        String f = query.getOrDefault("f", "");
        if (data.classes.isEmpty() && (f.equals("4") || f.equals("5") || f.equals("6"))) {
            return NO_TIMETABLE;
        }
        switch (f) {
            case "4":
                return String.join("\n", data.classes);
            case "5":
                return String.join("\n", data.teachers);
            case "6":
                return "Кабинеты\nВсего: " + data.rooms.size() + "\n" + String.join("\n", data.rooms);
            case "1":
                return classWeek(data, query.getOrDefault("k", ""));
            case "2":
                return teacherWeek(data, query.getOrDefault("p", ""));
            case "3":
                return occupiedRooms(data, query.getOrDefault("d", ""));
            default:
                return BAD_REQUEST;
        }
    }

    /**
     * The app cuts 11 characters, the name and 6 more characters from the front of a schedule
     * answer, and 2 from its end: {"object":"NAME","d":[...]} and a line feed.
     */
    static String wrap(String name, List<String> objects) {
        return "{\"object\":\"" + name + "\",\"d\":[" + String.join(",", objects) + "]}\n";
    }

    static String classWeek(Data data, String className) {
        if (!data.classes.contains(className)) {
            return BAD_REQUEST;
        }
        List<String> days = new ArrayList<>();
        for (Map.Entry<Integer, List<Lesson>> day : data.byDay(l -> l.className.equals(className)).entrySet()) {
            Map<Integer, List<Lesson>> byNumber = day.getValue().stream()
                    .collect(Collectors.groupingBy(l -> l.number, TreeMap::new, Collectors.toList()));
            List<String> lessons = new ArrayList<>();
            for (Map.Entry<Integer, List<Lesson>> number : byNumber.entrySet()) {
                List<String> groups = number.getValue().stream()
                        .sorted(Comparator.comparingInt(l -> l.group))
                        .map(l -> "{\"Group\":" + l.group + ",\"Subject\":" + text(l.subject)
                                + ",\"Classroom\":" + l.room + ",\"Teacher\":" + text(l.teacher) + "}")
                        .collect(Collectors.toList());
                lessons.add("{\"Number\":" + number.getKey() + ",\"LessonsByGroups\":[" + String.join(",", groups) + "]}");
            }
            days.add("{\"Day\":" + text(DAYS[day.getKey()]) + ",\"Lessons\":[" + String.join(",", lessons)
                    + "],\"ExistsChanges\":" + data.changes.containsKey(className.toLowerCase()) + "}");
        }
        return days.isEmpty() ? DAY_NO_LESSONS : wrap(className, days);
    }

    static String teacherWeek(Data data, String teacher) {
        List<String> days = new ArrayList<>();
        for (Map.Entry<Integer, List<Lesson>> day : data.byDay(l -> l.teacher.equals(teacher)).entrySet()) {
            List<String> lessons = day.getValue().stream()
                    .sorted(Comparator.comparingInt(l -> l.number))
                    .map(l -> "{\"Number\":" + l.number + ",\"Class\":" + text(l.className) + ",\"Group\":" + l.group
                            + ",\"Subject\":" + text(l.subject) + ",\"Classroom\":" + l.room + "}")
                    .collect(Collectors.toList());
            days.add("{\"Day\":" + text(DAYS[day.getKey()]) + ",\"Lessons\":[" + String.join(",", lessons) + "]}");
        }
        return days.isEmpty() ? TEACHER_NO_LESSONS : wrap(teacher, days);
    }

    /** For each lesson number of the day, from 1 to the last, the rooms that its lessons use. */
    static String occupiedRooms(Data data, String dayParam) {
        int day;
        try {
            day = Integer.parseInt(dayParam);
        } catch (NumberFormatException e) {
            return BAD_REQUEST;
        }
        if (day < 1 || day > 6) {
            return BAD_REQUEST;
        }
        List<Lesson> lessons = data.byDay(l -> true).getOrDefault(day, new ArrayList<>());
        int last = lessons.stream().mapToInt(l -> l.number).max().orElse(0);
        List<String> numbers = new ArrayList<>();
        for (int n = 1; n <= last; n++) {
            final int number = n;
            List<String> rooms = lessons.stream().filter(l -> l.number == number).map(l -> l.room).distinct()
                    .map(room -> "{\"Classroom\":" + room + "}").collect(Collectors.toList());
            numbers.add("{\"LessonNumber\":" + n + ",\"Classrooms\":[" + String.join(",", rooms) + "]}");
        }
        return numbers.isEmpty() ? DAY_NO_LESSONS : wrap(DAYS[day], numbers);
    }

    /** An h1 header, then an h2 for each class with a p for each of its changes. */
    static String changesPage(Data data) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<h1>")
                .append(html(data.changesHeader)).append("</h1>\n");
        for (Map.Entry<String, List<String>> entry : data.changes.entrySet()) {
            html.append("<h2>").append(html(data.changesClassNames.get(entry.getKey()))).append("</h2>\n");
            for (String change : entry.getValue()) {
                html.append("<p>").append(html(change)).append("</p>\n");
            }
        }
        return html.append("</body></html>\n").toString();
    }

    static String text(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String html(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static class Lesson {
        String className;
        int day;
        int number;
        int group;
        String subject;
        String room;
        String teacher;
    }

    /** The two data files as they are now; a missing file counts as empty. */
    static class Data {
        final List<String> classes = new ArrayList<>();
        final List<String> teachers = new ArrayList<>();
        final List<String> rooms = new ArrayList<>();
        final List<Lesson> lessons = new ArrayList<>();
        String changesHeader = "";
        /** Changes by lower-cased class name, in the file's order, and each class's name as written. */
        final Map<String, List<String>> changes = new LinkedHashMap<>();
        final Map<String, String> changesClassNames = new HashMap<>();

        Data(Path dir) throws IOException {
            for (String line : lines(dir.resolve("timetable.txt"))) {
                String[] f = line.split("\t");
                switch (f[0]) {
                    case "class":
                        classes.add(f[1]);
                        break;
                    case "teacher":
                        teachers.add(f[1]);
                        break;
                    case "room":
                        rooms.add(f[1]);
                        break;
                    case "lesson":
                        Lesson lesson = new Lesson();
                        lesson.className = f[1];
                        lesson.day = Integer.parseInt(f[2]);
                        lesson.number = Integer.parseInt(f[3]);
                        lesson.group = Integer.parseInt(f[4]);
                        lesson.subject = f[5];
                        lesson.room = f[6];
                        lesson.teacher = f[7];
                        lessons.add(lesson);
                        break;
                }
            }
            List<String> changeLines = lines(dir.resolve("changes.txt"));
            for (int i = 0; i < changeLines.size(); i++) {
                if (i == 0) {
                    changesHeader = changeLines.get(0);
                    continue;
                }
                String[] f = changeLines.get(i).split("\t", 2);
                String key = f[0].toLowerCase();
                changesClassNames.putIfAbsent(key, f[0]);
                changes.computeIfAbsent(key, k -> new ArrayList<>()).add(f.length > 1 ? f[1] : "");
            }
        }

        static List<String> lines(Path file) throws IOException {
            if (!Files.exists(file)) {
                return new ArrayList<>();
            }
            return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                    .filter(l -> !l.trim().isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
        }

        /** The matching lessons by day, Monday first. */
        Map<Integer, List<Lesson>> byDay(java.util.function.Predicate<Lesson> filter) {
            return lessons.stream().filter(filter)
                    .collect(Collectors.groupingBy(l -> l.day, TreeMap::new, Collectors.toList()));
        }
    }
}
