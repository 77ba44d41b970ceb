/*
 * Stand-in for the app's backend server, which cannot be had. A plain JDK program: it listens on
 * loopback, seeds its state from seed.txt beside it, keeps all else in memory, and computes every
 * reply from that state and the request. Where the real server sends an SMS or a mail (the
 * one-time code, a forgotten password), this one prints the message on its console.
 *
 * Start: java stubs/backend/BackendServer.java [port] (from the project's root; port 18089, the
 * one R.string.commonUrl names, when none is given).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Requests under the prefix are routed by handle. Names under images/ or uploads/ return stored
 * bytes. Every other name has its body, url-encoded or multipart, parsed into text fields and
 * files, then passed to answer while the instance's lock is held. That same lock also records
 * base, taken from the Host header, for the image URLs in replies. answer picks the reply by
 * endpoint name and passes names it lacks to customerAction; a null reply becomes a 404 and a
 * RuntimeException a 500. Slot ids pack the day, person and index, so slot times are recomputed
 * from the id. Replies are maps and lists written out by json.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 18089;
    static final String PREFIX = "/myqapp/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    /** Every message the server "sent" by SMS or mail, in order, as printed on the console. */
    public static final List<String> outbox = new ArrayList<>();

    static class Vendor {
        String id, categoryId, cityId, name, email, mobile, image;
        Map<String, Double> rates = new HashMap<>();
    }

    static class Person {
        String id, deptId, name, specialization, image, days;
        LocalTime from, to;
        int minutes, places;
    }

    static class Customer {
        String id, name, email, mobile, password, countryId, cityId, token, profileImage = "";
        Set<String> favourites = new LinkedHashSet<>();
    }

    static class Booking {
        String id, customerId, personId;
        long slotId;
        int queueNo;
        String checkInTime = "";
        boolean checked, cancelled;
    }

    final Path dir;
    final Map<String, String> countries = new LinkedHashMap<>();
    final Map<String, String[]> cities = new LinkedHashMap<>(); // id -> {countryId, name}
    final Map<String, String[]> categories = new LinkedHashMap<>(); // id -> {name, image}
    final Map<String, Vendor> vendors = new LinkedHashMap<>();
    final Map<String, String[]> departments = new LinkedHashMap<>(); // id -> {vendorId, name}
    final Map<String, Person> persons = new LinkedHashMap<>();
    final Map<String, Customer> customers = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>(); // email -> code
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    HttpServer server;
    /** The address the current request came in at, for the image URLs it hands out. */
    String base;

    BackendServer(Path dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "country": countries.put(f[1], f[2]); break;
                case "city": cities.put(f[1], new String[]{f[2], f[3]}); break;
                case "category": categories.put(f[1], new String[]{f[2], f[3]}); break;
                case "department": departments.put(f[1], new String[]{f[2], f[3]}); break;
                case "vendor":
                    Vendor v = new Vendor();
                    v.id = f[1]; v.categoryId = f[2]; v.cityId = f[3]; v.name = f[4]; v.email = f[5];
                    v.mobile = f[6]; v.image = f[7];
                    vendors.put(v.id, v);
                    break;
                case "person":
                    Person p = new Person();
                    p.id = f[1]; p.deptId = f[2]; p.name = f[3]; p.specialization = f[4]; p.image = f[5];
                    p.days = f[6]; p.from = LocalTime.parse(f[7]); p.to = LocalTime.parse(f[8]);
                    p.minutes = Integer.parseInt(f[9]); p.places = Integer.parseInt(f[10]);
                    persons.put(p.id, p);
                    break;
                default: throw new IOException("Unknown seed record: " + line);
            }
        }
    }

    /** Starts a server on loopback at the port, with the seed and images found in dir. */
    public static BackendServer start(Path dir, int port) throws IOException {
        BackendServer backend = new BackendServer(dir);
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext(PREFIX, backend::handle);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + port + PREFIX);
        return backend;
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get("stubs", "backend"), args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            byte[] reply;
            String type = "application/json; charset=utf-8";
            if (name.startsWith("images/") || name.startsWith("uploads/")) {
                reply = image(name);
                type = "image/png";
            } else {
                Map<String, String> in = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readForm(exchange, in, files);
                Object out;
                synchronized (this) {
                    base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
                    out = answer(name, in, files);
                }
                reply = out == null ? null : json(out).getBytes(StandardCharsets.UTF_8);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    byte[] image(String name) throws IOException {
        if (name.startsWith("uploads/")) {
            synchronized (this) {
                return uploads.get(name.substring("uploads/".length()));
            }
        }
        Path file = dir.resolve("images").resolve(name.substring("images/".length())).normalize();
        return file.startsWith(dir.resolve("images")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    static void readForm(HttpExchange exchange, Map<String, String> in, Map<String, byte[]> files) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // Parts are cut apart on the boundary; ISO-8859-1 keeps every byte as one char.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                String head = part.substring(0, split);
                byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String fieldName = between(head, "name=\"");
                if (head.contains("filename=\""))
                    files.put(fieldName, content);
                else
                    in.put(fieldName, new String(content, StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    in.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String between(String text, String start) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf('"', from));
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> reply(int result, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result);
        out.put("message", message);
        return out;
    }

    static Map<String, Object> rows(String message, List<Map<String, Object>> data) {
        Map<String, Object> out = reply(1, message);
        out.put("Data", data);
        return out;
    }

    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    void send(String to, String text) {
        String message = "[message to " + to + "] " + text;
        outbox.add(message);
        System.out.println(message);
    }

    Customer customerByEmail(String email) {
        for (Customer c : customers.values())
            if (c.email.equalsIgnoreCase(email == null ? "" : email.trim()))
                return c;
        return null;
    }

    Map<String, Object> answer(String name, Map<String, String> in, Map<String, byte[]> files) {
        Customer customer = customers.get(in.getOrDefault("customer_id", in.get("user_id")));
        switch (name) {
            case "country": {
                List<Map<String, Object>> data = new ArrayList<>();
                countries.forEach((id, country) -> data.add(row("country_id", id, "country_name", country)));
                return rows("Success.", data);
            }
            case "city": {
                List<Map<String, Object>> data = new ArrayList<>();
                cities.forEach((id, city) -> {
                    if (city[0].equals(in.get("countryid")))
                        data.add(row("city_id", id, "city_name", city[1]));
                });
                return rows("Success.", data);
            }
            case "customer_registration_otp": {
                if (customerByEmail(in.get("email")) != null)
                    return reply(0, "This email is already registered.");
                if (!countries.containsKey(in.get("country_id")))
                    return reply(0, "Select a valid country.");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                otps.put(in.get("email").trim().toLowerCase(Locale.ROOT), code);
                send(in.get("email") + ", " + in.get("mobile"), "Your one-time code is " + code);
                return reply(1, "success");
            }
            case "customer_register": {
                String email = in.get("email").trim();
                if (customerByEmail(email) != null)
                    return reply(0, "A user with this email has already exists");
                String code = otps.get(email.toLowerCase(Locale.ROOT));
                if (code == null || !code.equals(in.get("otp_code")) || !cities.containsKey(in.get("city")))
                    return reply(0, "Registration failed");
                otps.remove(email.toLowerCase(Locale.ROOT));
                Customer c = new Customer();
                c.id = String.valueOf(customers.size() + 1);
                c.name = in.get("name"); c.email = email; c.mobile = in.get("mobile");
                c.password = in.get("password"); c.countryId = in.get("country"); c.cityId = in.get("city");
                customers.put(c.id, c);
                return reply(1, "Registeration has been success");
            }
            case "customer_login": {
                Customer c = customerByEmail(in.get("email"));
                if (c == null || !c.password.equals(in.get("password")))
                    return reply(0, "Invalid email or password.");
                c.token = in.get("token");
                Map<String, Object> out = reply(1, "success");
                out.put("data", List.of(row("user_id", c.id, "name", c.name, "email", c.email, "mobile", c.mobile,
                        "city", cities.get(c.cityId)[1], "city_id", c.cityId, "country", countries.get(c.countryId),
                        "country_id", c.countryId, "profileImage", c.profileImage)));
                return out;
            }
            case "customer_forget_Password": {
                Customer c = customerByEmail(in.get("email"));
                if (c == null)
                    return reply(0, "No user is registered with this email.");
                send(c.email, "Your password is " + c.password);
                return reply(1, "Your password has been sent to your email. Please check your email.");
            }
            case "category": {
                List<Map<String, Object>> data = new ArrayList<>();
                categories.forEach((id, category) -> data.add(row("category_id", id, "category_name", category[0],
                        "category_image", base + "images/" + category[1])));
                return rows("Success.", data);
            }
            case "vendor_list":
                return vendorRows(null, in.get("city_id"), null);
            case "customer_vendor_list":
                return customer == null ? reply(0, "User not found.")
                        : vendorRows(in.get("categoryid"), customer.cityId, customer);
            case "my_favourite": {
                if (customer == null)
                    return reply(0, "User not found.");
                List<Map<String, Object>> data = new ArrayList<>();
                for (String id : customer.favourites)
                    data.add(vendorRow(vendors.get(id), customer));
                return data.isEmpty() ? reply(0, "No result from my_favourite.") : rows("Success.", data);
            }
            case "customer_vendor_department_list": {
                List<Map<String, Object>> data = new ArrayList<>();
                departments.forEach((id, dept) -> {
                    if (dept[0].equals(in.get("vendorid")))
                        data.add(row("dept_id", id, "department_name", dept[1]));
                });
                return rows("Success.", data);
            }
            case "tab_user_list": {
                List<Map<String, Object>> data = new ArrayList<>();
                for (Person p : persons.values())
                    if (p.deptId.equals(in.get("dept_id")))
                        data.add(row("user_id", p.id, "user_name", p.name, "specialization", p.specialization,
                                "Tab_user_image", base + "images/" + p.image, "dept_id", p.deptId));
                return rows("Success.", data);
            }
            case "slot_list":
                return slotList(in);
            case "checkin_appointment":
            case "appointment_status":
            case "cancel_appointment":
                return bookingAction(name, bookings.get(in.get("booked_slot_id")));
            default:
                return customerAction(name, customer, in, files);
        }
    }

    /** The replies that act for a known customer. */
    Map<String, Object> customerAction(String name, Customer c, Map<String, String> in, Map<String, byte[]> files) {
        boolean known = List.of("change_password", "edit_profile", "upload_image", "add_favourite",
                "remove_favourite", "rate_to_vendor", "book_slot", "my_appointment").contains(name);
        if (!known)
            return null;
        if (c == null)
            return reply(0, "User not found.");
        Vendor vendor = vendors.get(in.get("vendor_id"));
        switch (name) {
            case "change_password":
                if (!c.password.equals(in.get("old_password")))
                    return reply(0, "Old password is incorrect.");
                c.password = in.get("password");
                return reply(1, "Password has been changed successfully.");
            case "edit_profile": {
                Customer other = customerByEmail(in.get("email"));
                if (other != null && other != c)
                    return reply(0, "A user with this email has already exists");
                if (!cities.containsKey(in.get("city")))
                    return reply(0, "Profile has not been updated.");
                c.name = in.get("name"); c.email = in.get("email").trim(); c.mobile = in.get("mobile");
                c.countryId = in.get("country"); c.cityId = in.get("city");
                return reply(1, "Profile has been updated successfully.");
            }
            case "upload_image": {
                byte[] image = files.get("image");
                if (image == null || image.length == 0)
                    return reply(0, "No image has been uploaded.");
                String file = c.id + "_" + (uploads.size() + 1) + ".jpg";
                uploads.put(file, image);
                c.profileImage = base + "uploads/" + file;
                Map<String, Object> out = reply(1, "Image has been uploaded successfully.");
                out.put("profileImage", c.profileImage);
                return out;
            }
            case "add_favourite":
                if (vendor == null)
                    return reply(0, "No such provider.");
                return c.favourites.add(vendor.id) ? reply(1, "Added favourite successfully.")
                        : reply(1, "This provider is already in your favourite list.");
            case "remove_favourite":
                return c.favourites.remove(in.get("vendor_id")) ? reply(1, "Favourite has been deleted successfully.")
                        : reply(0, "This provider is not in your favourite list.");
            case "rate_to_vendor":
                if (vendor == null)
                    return reply(0, "No such provider.");
                vendor.rates.put(c.id, Double.parseDouble(in.get("rate")));
                return reply(1, "success");
            case "book_slot":
                return bookSlot(c, in);
            default: { // my_appointment
                List<Map<String, Object>> data = new ArrayList<>();
                for (Booking b : bookings.values())
                    if (b.customerId.equals(c.id))
                        data.add(appointmentRow(b));
                return data.isEmpty() ? reply(0, "No appointment found.") : rows("success", data);
            }
        }
    }

    Map<String, Object> vendorRows(String categoryId, String cityId, Customer customer) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Vendor v : vendors.values())
            if ((categoryId == null || v.categoryId.equals(categoryId))
                    && (cityId == null || cityId.isEmpty() || v.cityId.equals(cityId)))
                data.add(vendorRow(v, customer));
        return rows("Success.", data);
    }

    Map<String, Object> vendorRow(Vendor v, Customer customer) {
        double rating = v.rates.values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
        return row("category_id", v.categoryId, "vendor_id", v.id, "vendor_name", v.name, "email", v.email,
                "mobile", v.mobile, "vendor_image", base + "images/" + v.image, "is_favourite",
                customer != null && customer.favourites.contains(v.id) ? "1" : "0",
                "rating", String.format(Locale.ROOT, "%.1f", rating));
    }

    // ---------------------------------------------------------------- slots and bookings

    /** A slot's id: its day as yyyyMMdd, then the person's id in three digits and its index in two. */
    static long slotId(LocalDate day, Person p, int index) {
        return Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format(Locale.ROOT, "%03d%02d", Integer.parseInt(p.id), index));
    }

    static LocalDate slotDay(long slotId) {
        return LocalDate.parse(String.valueOf(slotId / 100000), DateTimeFormatter.BASIC_ISO_DATE);
    }

    LocalTime slotStart(Person p, long slotId) {
        return p.from.plusMinutes((long) p.minutes * (slotId % 100));
    }

    int slotCount(Person p, LocalDate day) {
        if (p.days.indexOf('0' + day.getDayOfWeek().getValue()) < 0)
            return 0;
        return (int) ((p.to.toSecondOfDay() - p.from.toSecondOfDay()) / 60 / p.minutes);
    }

    int roomLeft(Person p, long slotId) {
        int taken = 0;
        for (Booking b : bookings.values())
            if (b.slotId == slotId && !b.cancelled)
                taken++;
        return p.places - taken;
    }

    boolean begun(Person p, long slotId) {
        return !LocalDateTime.of(slotDay(slotId), slotStart(p, slotId)).isAfter(LocalDateTime.now());
    }

    String slotTime(Person p, long slotId) {
        LocalTime start = slotStart(p, slotId);
        return start.format(TIME) + " - " + start.plusMinutes(p.minutes).format(TIME);
    }

    Map<String, Object> slotList(Map<String, String> in) {
        Person p = persons.get(in.get("tab_user_id"));
        String selected = in.get("selected_date");
        LocalDate day = selected == null || selected.isEmpty() ? LocalDate.now() : LocalDate.parse(selected, DAY);
        if (day.isBefore(LocalDate.now()))
            return reply(0, "You can't select previous date.");
        int count = p == null || !p.deptId.equals(in.get("dept_id")) ? 0 : slotCount(p, day);
        if (count == 0)
            return reply(0, "No Data found on server.");
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            long id = slotId(day, p, i);
            int room = roomLeft(p, id);
            String status = room <= 0 ? "Full." : begun(p, id) ? "Closed." : "allowed.";
            data.add(row("booktime_id", String.valueOf(id), "booking_date", day.format(DAY),
                    "booking_time", slotTime(p, id), "booking_availability", room + " left", "slot_status", status));
        }
        return rows("Success.", data);
    }

    Map<String, Object> bookSlot(Customer c, Map<String, String> in) {
        Person p = persons.get(in.get("tab_user_id"));
        long id;
        try {
            id = Long.parseLong(in.get("booktime_id"));
        } catch (NumberFormatException e) {
            return reply(0, "No such slot.");
        }
        if (p == null || !p.deptId.equals(in.get("dept_id")) || (id / 100) % 1000 != Integer.parseInt(p.id)
                || id % 100 >= slotCount(p, slotDay(id)))
            return reply(0, "No such slot.");
        if (roomLeft(p, id) <= 0)
            return reply(0, "This slot is full.");
        if (begun(p, id))
            return reply(0, "This slot has already begun.");
        Booking b = new Booking();
        b.id = String.valueOf(bookings.size() + 1);
        b.customerId = c.id;
        b.personId = p.id;
        b.slotId = id;
        for (Booking other : bookings.values())
            if (other.slotId == id)
                b.queueNo = Math.max(b.queueNo, other.queueNo);
        b.queueNo++;
        bookings.put(b.id, b);
        return rows("You have successfully booked your slot.", List.of(row("booked_slot_id", b.id,
                "booked_slot_date", slotDay(id).format(DAY), "booked_slot_time", slotTime(p, id),
                "check_in_time", b.checkInTime)));
    }

    Map<String, Object> appointmentRow(Booking b) {
        Person p = persons.get(b.personId);
        String[] dept = departments.get(p.deptId);
        LocalDateTime end = LocalDateTime.of(slotDay(b.slotId), slotStart(p, b.slotId).plusMinutes(p.minutes));
        String status = b.cancelled ? "Cancelled." : end.isBefore(LocalDateTime.now()) ? "Closed." : "Opened.";
        return row("booked_slot_id", b.id, "dept_slot_id", String.valueOf(b.slotId), "tab_user_id", p.id,
                "vendor_name", vendors.get(dept[0]).name, "department_name", dept[1],
                "queue_no", String.valueOf(b.queueNo), "booked_slot_date", slotDay(b.slotId).format(DAY),
                "booked_slot_time", slotTime(p, b.slotId), "check_in_time", b.checkInTime,
                "is_checked", b.checked ? "1" : "0", "is_visited", "0", "is_cancel", b.cancelled ? "1" : "0",
                "status", status);
    }

    Map<String, Object> bookingAction(String name, Booking b) {
        if (b == null)
            return reply(0, name.equals("checkin_appointment") ? "Your slot has not been checked."
                    : "No such appointment.");
        switch (name) {
            case "checkin_appointment":
                if (b.cancelled)
                    return reply(1, "Your appointment has been cancelled.");
                b.checked = true;
                b.checkInTime = LocalTime.now().format(TIME);
                return reply(1, "Your slot has been checked in successfully.");
            case "appointment_status": {
                if (b.cancelled)
                    return reply(1, "Your appointment has been cancelled.");
                int waiting = 0;
                for (Booking other : bookings.values())
                    if (other.slotId == b.slotId && !other.cancelled && other.queueNo < b.queueNo)
                        waiting++;
                return reply(1, waiting == 0 ? "You are next in the queue." : waiting + (waiting == 1
                        ? " booking is" : " bookings are") + " before yours in the queue, still waiting.");
            }
            default: // cancel_appointment
                b.cancelled = true;
                return reply(1, "Your Appointment has cancelled");
        }
    }

    // ---------------------------------------------------------------- JSON

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1)
                    sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (sb.length() > 1)
                    sb.append(',');
                sb.append(json(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number)
            return value.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : String.valueOf(value).toCharArray()) {
            if (ch == '"' || ch == '\\')
                sb.append('\\').append(ch);
            else if (ch < 0x20)
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
            else
                sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
