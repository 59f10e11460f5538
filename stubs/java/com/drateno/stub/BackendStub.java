// Stands in for the app's chat, identity and workforce servers, which cannot be had here: one HTTP and WebSocket
// server on a free loopback port, keeping users, sessions and what the app sends in memory, seeded from /seed.json.
package com.drateno.stub;

import com.drateno.chat.utils.AppConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final ServerSocket serverSocket;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Organization> organizations = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> clientKeys = new HashMap<>();
    private final Set<Integer> resetRequests = new HashSet<>();
    private final Map<Integer, JsonObject> appData = new HashMap<>();
    private final Map<Integer, List<ChatSocket>> sockets = new HashMap<>();
    private final List<Memo> memos;
    private final List<AttendancePlace> attendancePlaces;
    private final List<AttendanceRecord> attendanceRecords;
    private final List<Trip> trips;
    private final Set<String> readMemos = new HashSet<>();
    private final List<DirectoryEntry> directory;
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, LastLocation> locations = new HashMap<>();
    private final Map<Integer, Attachment> attachments = new HashMap<>();
    private long lastMessageId;

    private BackendStub(Seed seed) throws IOException {
        memos = seed.memos;
        attendancePlaces = seed.attendanceLocations;
        attendanceRecords = seed.attendanceRecords;
        trips = seed.trips;
        directory = seed.directory;
        for (User user : seed.users) {
            users.put(user.userId, user);
        }
        for (Organization organization : seed.organizations) {
            organizations.put(organization.organizationId, organization);
        }
        long now = System.currentTimeMillis();
        for (Group group : seed.groups) {
            groups.put(group.groupId, group);
        }
        for (SeedMessage seeded : seed.messages) {
            long createdOn = now - seeded.minutesAgo * 60000L;
            JsonObject json = new JsonObject();
            json.addProperty("localTimestamp", createdOn);
            json.addProperty("senderId", seeded.senderId);
            json.addProperty("receiverId", seeded.receiverId);
            json.addProperty("chatType", seeded.chatType);
            json.addProperty("messageType", 1);
            json.addProperty("text", seeded.text);
            Message message = store(json, createdOn);
            for (int participant : seeded.unread ? new ArrayList<Integer>() : participants(message)) {
                message.readBy.put(participant, createdOn);
            }
        }
        for (LastLocation location : seed.locations) {
            location.timestamp = now - location.minutesAgo * 60000L;
            locations.put(location.userId, location);
        }
        routes.put("POST /ims/login", this::login);
        routes.put("POST /ims/mobile/verify", this::verifyMobile);
        routes.put("POST /ims/otp/login", this::otpLogin);
        routes.put("POST /ims/password/reset", this::resetPassword);
        routes.put("POST /owb/appdata", this::saveAppData);
        routes.put("GET /owb/user", this::showUser);
        routes.put("POST /owb/user/status", this::saveStatus);
        routes.put("POST /owb/user/profile", this::saveProfile);
        routes.put("GET /owb/organization", this::showOrganization);
        routes.put("POST /owb/settings/tracker", this::setTracker);
        routes.put("POST /owb/settings/tripshare", this::setTripShare);
        routes.put("POST /owb/settings/attendanceshare", this::setAttendanceShare);
        routes.put("POST /owb/trips/start", this::startTrip);
        routes.put("POST /owb/trips/stop", this::stopTrip);
        routes.put("GET /owb/attendance/locations", this::listAttendanceLocations);
        routes.put("POST /owb/attendance", this::registerAttendance);
        routes.put("GET /owb/attendance/records", this::listAttendanceRecords);
        routes.put("GET /owb/trips", this::listTrips);
        routes.put("GET /owb/memos", this::listMemos);
        routes.put("GET /owb/memos/unread", this::countUnreadMemos);
        routes.put("GET /owb/memo", this::showMemo);
        routes.put("POST /owb/memo/read", this::readMemo);
        routes.put("GET /owb/directory", this::listDirectory);
        routes.put("GET /rms/contacts", this::listContacts);
        routes.put("GET /rms/group", this::showGroup);
        routes.put("GET /rms/history", this::listHistory);
        routes.put("POST /rms/messages", this::sendMessage);
        routes.put("POST /rms/messages/delete", this::deleteMessages);
        routes.put("POST /rms/group/exit", this::exitGroup);
        routes.put("POST /rms/group/close", this::closeGroup);
        routes.put("GET /rms/users", this::listUsers);
        routes.put("GET /rms/group/members", this::listMembers);
        routes.put("POST /rms/group/create", this::createGroup);
        routes.put("POST /rms/group/update", this::updateGroup);
        routes.put("POST /rms/attachments", this::uploadAttachment);
        routes.put("GET /rms/attachment", this::downloadAttachment);
        routes.put("GET /rms/readreport", this::readReport);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static BackendStub start() throws IOException {
        Seed seed;
        try (Reader reader = new InputStreamReader(BackendStub.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        }
        BackendStub stub = new BackendStub(seed);
        daemon(stub::acceptConnections, "backend-stub").start();
        return stub;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        List<ChatSocket> open = new ArrayList<>();
        synchronized (this) {
            for (List<ChatSocket> userSockets : sockets.values()) {
                open.addAll(userSockets);
            }
        }
        for (ChatSocket socket : open) {
            socket.close();
        }
    }

    public void pointApp() {
        String host = "127.0.0.1:" + getPort();
        AppConstants.imsUrl = "http://" + host + "/ims";
        AppConstants.owbUrl = "http://" + host + "/owb";
        AppConstants.rmsUrl = "http://" + host + "/rms";
        AppConstants.wscUrl = "ws://" + host + "/rms/chat";
        AppConstants.photoBaseUrl = "http://" + host + "/owb/attachments/photos/";
    }

    // ---- routes ----

    private Response login(Request request) {
        String userName = request.text("userName");
        for (User user : users.values()) {
            if (user.password != null && user.userName != null && user.userName.equalsIgnoreCase(userName)
                    && user.password.equals(request.text("password"))) {
                return Response.ok(loggedIn(user));
            }
        }
        throw fail(401, "Invalid user name or password");
    }

    private Response verifyMobile(Request request) {
        for (User user : users.values()) {
            if (user.mobile != null && user.mobile.equals(request.text("mobileNumber"))) {
                String clientKey = UUID.randomUUID().toString();
                clientKeys.put(clientKey, user.userId);
                JsonArray invitations = new JsonArray();
                JsonObject invitation = GSON.toJsonTree(organizations.get(user.organizationId)).getAsJsonObject();
                invitation.remove("departments");
                invitation.remove("offices");
                invitations.add(invitation);
                JsonObject answer = new JsonObject();
                answer.addProperty("clientKey", clientKey);
                answer.add("invitations", invitations);
                return Response.ok(answer);
            }
        }
        throw fail(404, "Mobile number not registered");
    }

    private Response otpLogin(Request request) {
        String otp = request.text("otp");
        Integer phoneUserId = clientKeys.get(request.text("sessionId"));
        if (phoneUserId != null) {
            User user = users.get(phoneUserId);
            if (user.code.equals(otp)) {
                clientKeys.remove(request.text("sessionId"));
                return Response.ok(loggedIn(user));
            }
        } else {
            for (User user : users.values()) {
                if (user.userType == 2 && user.code != null && user.code.equals(otp)) {
                    return Response.ok(loggedIn(user));
                }
            }
        }
        throw fail(401, "Invalid code");
    }

    private Response resetPassword(Request request) {
        for (User user : users.values()) {
            if (user.userDetails.email != null && user.userDetails.email.equalsIgnoreCase(request.text("email"))) {
                resetRequests.add(user.userId);
                return Response.ok(new JsonObject());
            }
        }
        throw fail(404, "No user with this e-mail");
    }

    private Response saveAppData(Request request) {
        appData.put(request.userId(), request.body);
        return Response.ok(new JsonObject());
    }

    /* A user's JSON, without session, password, code or mobile number. */
    private JsonObject userJson(User user) {
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        json.remove("password");
        json.remove("code");
        json.remove("mobile");
        return json;
    }

    private Response showUser(Request request) {
        request.userId();
        User user = users.get(Integer.valueOf(request.query.get("userId")));
        if (user == null) {
            throw fail(404, "No such user");
        }
        return Response.ok(userJson(user));
    }

    // ---- profile ----

    /* The session's user, who must be the body's "userId"; 403 otherwise. */
    private User ownUser(Request request) {
        User user = users.get(request.userId());
        if (request.body.get("userId").getAsInt() != user.userId) {
            throw fail(403, "Not your profile");
        }
        return user;
    }

    private Response saveStatus(Request request) {
        User user = ownUser(request);
        String status = request.text("status");
        if (status == null || status.trim().isEmpty() || status.length() > 50) {
            throw fail(400, "Invalid status");
        }
        user.status = status;
        return Response.ok(userJson(user));
    }

    /* Sets the department, sub-department (of that department) and office of the user's organisation by id (0: none)
       and the blood group as sent; answers the user. */
    private Response saveProfile(Request request) {
        User user = ownUser(request);
        Organization organization = organizations.get(user.organizationId);
        Department department = find(organization.departments, request.body.get("departmentId").getAsInt(), "department");
        OrgUnit subDepartment = find(department != null ? department.subDepartments : new ArrayList<OrgUnit>(),
                request.body.get("subDepartmentId").getAsInt(), "sub-department");
        OrgUnit office = find(organization.offices, request.body.get("officeId").getAsInt(), "office");
        user.userDetails.departmentId = department != null ? department.id : 0;
        user.userDetails.department = department != null ? department.name : null;
        user.userDetails.subDepartmentId = subDepartment != null ? subDepartment.id : 0;
        user.userDetails.subDepartment = subDepartment != null ? subDepartment.name : null;
        user.userDetails.officeId = office != null ? office.id : 0;
        user.userDetails.office = office != null ? office.name : null;
        user.userDetails.bloodGroup = request.text("bloodGroup");
        return Response.ok(userJson(user));
    }

    /* The unit of the list with the id; null for id 0; 404 when there is none. */
    private static <T extends OrgUnit> T find(List<T> units, int id, String kind) {
        if (id == 0) {
            return null;
        }
        for (T unit : units) {
            if (unit.id == id) {
                return unit;
            }
        }
        throw fail(404, "No such " + kind);
    }

    private Response showOrganization(Request request) {
        request.userId();
        Organization organization = organizations.get(Integer.valueOf(request.query.get("organizationId")));
        if (organization == null) {
            throw fail(404, "No such organisation");
        }
        return Response.ok(GSON.toJsonTree(organization));
    }

    /* Ends every session of the user; the user's later requests are answered 401. */
    public synchronized void endSessions(int userId) {
        sessions.values().removeIf(sessionUserId -> sessionUserId == userId);
    }

    /* Ends the user's location services, as the administrator does; later location requests are refused. */
    public synchronized void disableLocationServices(int userId) {
        users.get(userId).locationServicesEnabled = false;
    }

    // ---- location settings and trips ----

    /* The session's user, when the administrator lets the user share location; 403 otherwise. */
    private User locationUser(Request request) {
        User user = users.get(request.userId());
        if (!user.locationServicesEnabled) {
            throw fail(403, "Location services are turned off by the administrator");
        }
        return user;
    }

    private Response setTracker(Request request) {
        locationUser(request).trackerOn = request.body.get("enabled").getAsBoolean();
        return Response.ok(new JsonObject());
    }

    private Response setTripShare(Request request) {
        locationUser(request).userDetails.tripShared = request.body.get("shared").getAsBoolean();
        return Response.ok(new JsonObject());
    }

    private Response setAttendanceShare(Request request) {
        locationUser(request).userDetails.attendanceShared = request.body.get("shared").getAsBoolean();
        return Response.ok(new JsonObject());
    }

    private Response startTrip(Request request) {
        User user = locationUser(request);
        user.currentTrip = new Trip();
        user.currentTrip.userId = user.userId;
        user.currentTrip.name = request.text("title");
        user.currentTrip.start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        user.distanceTravelled = 0;
        return Response.ok(new JsonObject());
    }

    private Response stopTrip(Request request) {
        User user = locationUser(request);
        if (user.currentTrip == null) {
            throw fail(409, "No trip is running");
        }
        user.currentTrip.end = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        trips.add(user.currentTrip);
        user.currentTrip = null;
        return Response.ok(new JsonObject());
    }

    // ---- attendance and trip history ----

    /* The places within 2 km of the query's latitude and longitude, nearest first, offered at the server's time. */
    private Response listAttendanceLocations(Request request) {
        request.userId();
        final double latitude = Double.parseDouble(request.query.get("latitude"));
        final double longitude = Double.parseDouble(request.query.get("longitude"));
        List<AttendancePlace> near = new ArrayList<>();
        for (AttendancePlace place : attendancePlaces) {
            if (metres(latitude, longitude, place.latitude, place.longitude) <= 2000) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(place -> metres(latitude, longitude, place.latitude, place.longitude)));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        JsonArray answer = new JsonArray();
        for (AttendancePlace place : near) {
            JsonObject details = new JsonObject();
            details.addProperty("latitude", place.latitude);
            details.addProperty("longitude", place.longitude);
            details.addProperty("address", place.address);
            details.addProperty("time", time);
            JsonObject location = new JsonObject();
            location.addProperty("locationId", place.locationId);
            location.addProperty("officeName", place.officeName);
            location.add("locationDetails", details);
            answer.add(location);
        }
        return Response.ok(answer);
    }

    /* Distance in metres between two points on the earth (haversine). */
    private static double metres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /* Records the session's user present now at an offered place, under its office name or else the name the user
       gave it; answers the location as sent. */
    private Response registerAttendance(Request request) {
        int userId = request.userId();
        AttendancePlace place = null;
        for (AttendancePlace candidate : attendancePlaces) {
            if (candidate.locationId == request.body.get("locationId").getAsInt()) {
                place = candidate;
            }
        }
        if (place == null) {
            throw fail(404, "No such place");
        }
        String name = place.officeName != null ? place.officeName : request.text("officeName");
        if (name == null || name.trim().isEmpty()) {
            throw fail(400, "The place has no name");
        }
        Date now = new Date();
        AttendanceRecord record = new AttendanceRecord();
        record.userId = userId;
        record.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        record.time = new SimpleDateFormat("HH:mm", Locale.US).format(now);
        record.place = name.trim();
        record.address = place.address;
        attendanceRecords.add(record);
        return Response.ok(request.body);
    }

    /* The attendance records of the query's user, newest first. */
    private Response listAttendanceRecords(Request request) {
        int userId = historyUserId(request);
        JsonArray answer = new JsonArray();
        for (int i = attendanceRecords.size() - 1; i >= 0; i--) {
            if (attendanceRecords.get(i).userId == userId) {
                JsonObject record = GSON.toJsonTree(attendanceRecords.get(i)).getAsJsonObject();
                record.remove("userId");
                answer.add(record);
            }
        }
        return Response.ok(answer);
    }

    /* The trips of the query's user, newest first. */
    private Response listTrips(Request request) {
        int userId = historyUserId(request);
        JsonArray answer = new JsonArray();
        for (int i = trips.size() - 1; i >= 0; i--) {
            if (trips.get(i).userId == userId) {
                JsonObject trip = GSON.toJsonTree(trips.get(i)).getAsJsonObject();
                trip.remove("userId");
                answer.add(trip);
            }
        }
        return Response.ok(answer);
    }

    /* The "userId" of the query, of a known user; 404 otherwise. */
    private int historyUserId(Request request) {
        request.userId();
        int userId = Integer.parseInt(request.query.get("userId"));
        if (!users.containsKey(userId)) {
            throw fail(404, "No such user");
        }
        return userId;
    }

    // ---- memos ----

    /* The user's memos, newest first, each with the user's read flag. */
    private List<JsonObject> memosOf(int userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (int i = memos.size() - 1; i >= 0; i--) {
            Memo memo = memos.get(i);
            if (memo.recipients.contains(userId)) {
                JsonObject json = new JsonObject();
                json.addProperty("id", memo.memoId);
                json.addProperty("title", memo.title);
                json.addProperty("message", memo.message);
                json.addProperty("sender", memo.sender);
                json.addProperty("date", memo.date);
                json.addProperty("readFlag", readMemos.contains(userId + ":" + memo.memoId));
                mine.add(json);
            }
        }
        return mine;
    }

    private Response listMemos(Request request) {
        List<JsonObject> mine = memosOf(request.userId());
        int offset = Math.min(Integer.parseInt(request.query.get("offset")), mine.size());
        int end = Math.min(offset + Integer.parseInt(request.query.get("limit")), mine.size());
        JsonArray page = new JsonArray();
        for (JsonObject memo : mine.subList(offset, end)) {
            page.add(memo);
        }
        return Response.ok(page);
    }

    private Response countUnreadMemos(Request request) {
        int count = 0;
        for (JsonObject memo : memosOf(request.userId())) {
            count += memo.get("readFlag").getAsBoolean() ? 0 : 1;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        return Response.ok(answer);
    }

    private Response showMemo(Request request) {
        for (JsonObject memo : memosOf(request.userId())) {
            if (memo.get("id").getAsString().equals(request.query.get("memoId"))) {
                return Response.ok(memo);
            }
        }
        throw fail(404, "No such memo");
    }

    private Response readMemo(Request request) {
        Response memo = showMemo(request);
        readMemos.add(request.userId() + ":" + request.query.get("memoId"));
        ((JsonObject) memo.body).addProperty("readFlag", true);
        return memo;
    }

    // ---- directory ----

    /* The directory entries of the user's organisation, in seed order. */
    private Response listDirectory(Request request) {
        int organizationId = users.get(request.userId()).organizationId;
        JsonArray entries = new JsonArray();
        for (DirectoryEntry entry : directory) {
            if (entry.organizationId == organizationId) {
                JsonObject json = GSON.toJsonTree(entry).getAsJsonObject();
                json.remove("organizationId");
                entries.add(json);
            }
        }
        return Response.ok(entries);
    }

    /* A new session for the user, answered as the user's JSON without password, code or mobile number. */
    private JsonObject loggedIn(User user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user.userId);
        JsonObject json = userJson(user);
        json.addProperty("sessionId", sessionId);
        return json;
    }

    // ---- chat ----

    /* The user's chats: the other users of the organisation with a chat history, then the user's groups; newest
       message first. */
    private Response listContacts(Request request) {
        JsonArray contacts = new JsonArray();
        for (JsonObject contact : contactsOf(request.userId())) {
            contacts.add(contact);
        }
        return Response.ok(contacts);
    }

    private List<JsonObject> contactsOf(int userId) {
        List<JsonObject> contacts = new ArrayList<>();
        for (User other : users.values()) {
            if (other.userId != userId && other.organizationId == users.get(userId).organizationId
                    && !chat(userId, other.userId, 0).isEmpty()) {
                contacts.add(userContact(userId, other));
            }
        }
        for (Group group : groups.values()) {
            if (group.members.contains(userId)) {
                JsonObject contact = new JsonObject();
                contact.addProperty("contactId", group.groupId);
                contact.addProperty("chatType", 1);
                contact.addProperty("contactType", 1);
                contact.addProperty("name", group.name);
                contact.addProperty("presence", 0);
                contact.addProperty("active", true);
                contact.add("group", groupStatus(userId, group));
                addLastMessage(contact, userId, group.groupId, 1);
                contacts.add(contact);
            }
        }
        contacts.sort(Comparator.comparingLong((JsonObject contact) -> contact.get("lastMessageTime").isJsonNull()
                ? 0 : contact.get("lastMessageTime").getAsLong()).reversed());
        return contacts;
    }

    /* A user as a chat contact of the viewer (ChatContact JSON): presence from open sockets, last location if any. */
    private JsonObject userContact(int viewerId, User user) {
        JsonObject contact = new JsonObject();
        contact.addProperty("contactId", user.userId);
        contact.addProperty("chatType", 0);
        contact.addProperty("contactType", user.userType == 2 ? 6 : 0);
        contact.addProperty("userType", user.userType == 2 ? 6 : user.userType);
        contact.addProperty("name", user.name);
        contact.addProperty("designation", user.userDetails.designation);
        contact.addProperty("department", user.userDetails.department);
        contact.addProperty("status", user.status);
        contact.addProperty("phone", user.userDetails.mobileNumber != null
                ? "+" + user.userDetails.countryCode + " " + user.userDetails.mobileNumber : null);
        contact.addProperty("photoUrl", user.userDetails.profilePhoto);
        contact.addProperty("presence", presence(user.userId));
        contact.addProperty("active", true);
        LastLocation location = locations.get(user.userId);
        contact.addProperty("hasLocation", location != null);
        if (location != null) {
            JsonObject json = GSON.toJsonTree(location).getAsJsonObject();
            json.remove("userId");
            json.remove("minutesAgo");
            json.addProperty("daysAgo", (System.currentTimeMillis() - location.timestamp) / 86400000L);
            contact.add("location", json);
        }
        addLastMessage(contact, viewerId, user.userId, 0);
        return contact;
    }

    /* lastMessage, lastMessageTime (null without messages) and unreadCount of the chat, as the user sees it. */
    private void addLastMessage(JsonObject contact, int userId, int contactId, int chatType) {
        List<Message> chat = chat(userId, contactId, chatType);
        Message last = chat.isEmpty() ? null : chat.get(chat.size() - 1);
        JsonElement text = last != null ? last.json.get("text") : null;
        contact.addProperty("lastMessage", text != null && !text.isJsonNull() ? text.getAsString() : null);
        contact.addProperty("lastMessageTime", last != null ? String.valueOf(last.createdOn) : null);
        int unread = 0;
        for (Message message : chat) {
            unread += message.readBy.containsKey(userId) ? 0 : 1;
        }
        contact.addProperty("unreadCount", unread);
    }

    /* The group as the user sees it (MessageStatus JSON). */
    private static JsonObject groupStatus(int userId, Group group) {
        JsonObject status = new JsonObject();
        status.addProperty("groupId", group.groupId);
        status.addProperty("name", group.name);
        status.addProperty("membershipStatus", group.members.contains(userId) ? 1 : 2);
        status.addProperty("groupStatus", group.groupStatus);
        status.addProperty("adminFlag", group.admins.contains(userId) ? 1 : 0);
        status.addProperty("groupType", group.groupType);
        status.addProperty("creatorId", group.creatorId);
        status.add("members", GSON.toJsonTree(group.members));
        return status;
    }

    private Group group(int groupId) {
        Group group = groups.get(groupId);
        if (group == null) {
            throw fail(404, "No such group");
        }
        return group;
    }

    private Response showGroup(Request request) {
        return Response.ok(groupStatus(request.userId(), group(Integer.parseInt(request.query.get("groupId")))));
    }

    /* The newest "limit" messages of the chat created before "before", oldest first. */
    private Response listHistory(Request request) {
        int userId = request.userId();
        long before = Long.parseLong(request.query.get("before"));
        List<Message> older = new ArrayList<>();
        for (Message message : chat(userId, Integer.parseInt(request.query.get("contactId")),
                Integer.parseInt(request.query.get("chatType")))) {
            if (message.createdOn < before) {
                older.add(message);
            }
        }
        JsonArray page = new JsonArray();
        int limit = Integer.parseInt(request.query.get("limit"));
        for (Message message : older.subList(Math.max(0, older.size() - limit), older.size())) {
            page.add(copyFor(message, userId));
        }
        return Response.ok(page);
    }

    /* Stores the session user's message to a user or to an open group the user is a member of, relays it to every
       socket of its participants (the sender's too) and answers the sender's copy. */
    private Response sendMessage(Request request) {
        int userId = request.userId();
        JsonObject json = request.body;
        int receiverId = json.get("receiverId").getAsInt();
        if (json.get("chatType").getAsInt() == 1) {
            Group group = group(receiverId);
            if (!group.members.contains(userId)) {
                throw fail(403, "Not a member of this group");
            }
            if (group.groupStatus == 2) {
                throw fail(403, "The group is closed");
            }
        } else if (!users.containsKey(receiverId)) {
            throw fail(404, "No such user");
        }
        json.addProperty("senderId", userId);
        Message message = store(json, System.currentTimeMillis());
        JsonElement sent = json.get("attachments");
        for (JsonElement attachment : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            JsonElement url = attachment.getAsJsonObject().get("url");
            for (Attachment stored : attachments.values()) {
                if (url != null && !url.isJsonNull() && url.getAsString().endsWith(stored.url)) {
                    stored.messages.add(message);
                }
            }
        }
        for (int participant : participants(message)) {
            send(participant, "message", copyFor(message, participant));
        }
        return Response.ok(copyFor(message, userId));
    }

    /* deleteType 1 hides the messages from the user; 2 deletes the user's own messages for everyone and sends a delete
       frame to the chat's other participants. */
    private Response deleteMessages(Request request) {
        int userId = request.userId();
        int contactId = request.body.get("contactId").getAsInt();
        int chatType = request.body.get("chatType").getAsInt();
        Set<Long> ids = new HashSet<>();
        for (JsonElement id : request.body.getAsJsonArray("messageIds")) {
            ids.add(id.getAsLong());
        }
        List<Message> chosen = new ArrayList<>();
        for (Message message : chat(userId, contactId, chatType)) {
            if (ids.contains(message.messageId)) {
                chosen.add(message);
            }
        }
        if (request.body.get("deleteType").getAsInt() == 1) {
            for (Message message : chosen) {
                message.hiddenFor.add(userId);
            }
            return Response.ok(new JsonObject());
        }
        JsonArray deleted = new JsonArray();
        for (Message message : chosen) {
            if (message.senderId != userId) {
                throw fail(403, "Not your message");
            }
            deleted.add(message.messageId);
        }
        messages.removeAll(chosen);
        JsonObject frame = new JsonObject();
        frame.addProperty("contactId", chatType == 1 ? contactId : userId);
        frame.addProperty("chatType", chatType);
        frame.add("messageIds", deleted);
        for (int participant : participants(chatType, userId, contactId)) {
            if (participant != userId) {
                send(participant, "delete", frame);
            }
        }
        return Response.ok(new JsonObject());
    }

    /* Marks the chat's messages up to messageId read by the user. */
    private void markRead(int userId, int contactId, int chatType, long messageId) {
        long now = System.currentTimeMillis();
        for (Message message : chat(userId, contactId, chatType)) {
            if (message.messageId <= messageId && !message.readBy.containsKey(userId)) {
                message.readBy.put(userId, now);
            }
        }
    }

    /* "leave", or "exit" without another "userId": the session user leaves the group; "exit" with another member's
       "userId": an admin removes that member. Answers the group as the session user sees it. */
    private Response exitGroup(Request request) {
        int userId = request.userId();
        Group group = group(request.body.get("groupId").getAsInt());
        JsonElement target = request.body.get("userId");
        if (!group.members.contains(userId)) {
            if ("exit".equals(request.text("type")) && target == null) {
                return Response.ok(groupStatus(userId, group)); // a former member removes the group from the list
            }
            throw fail(403, "Not a member of this group");
        }
        int leaverId = userId;
        String text = users.get(userId).name + " left";
        if ("exit".equals(request.text("type")) && target != null && target.getAsInt() != userId) {
            if (!group.admins.contains(userId)) {
                throw fail(403, "Not an admin of this group");
            }
            leaverId = target.getAsInt();
            if (!group.members.contains(leaverId)) {
                throw fail(404, "No such member");
            }
            text = users.get(userId).name + " removed " + users.get(leaverId).name;
        }
        List<Integer> before = new ArrayList<>(group.members);
        group.members.remove((Integer) leaverId);
        group.admins.remove((Integer) leaverId);
        groupEvent(group, before, userId, 10, leaverId, text);
        return Response.ok(groupStatus(userId, group));
    }

    /* An admin closes the group: no more messages. */
    private Response closeGroup(Request request) {
        int userId = request.userId();
        Group group = group(request.body.get("groupId").getAsInt());
        if (!group.admins.contains(userId)) {
            throw fail(403, "Not an admin of this group");
        }
        if (!"Closed".equals(request.text("status"))) {
            throw fail(400, "Invalid status");
        }
        group.groupStatus = 2;
        groupEvent(group, group.members, userId, 11, userId, users.get(userId).name + " closed the group");
        return Response.ok(groupStatus(userId, group));
    }

    /* The other users of the session user's organisation as chat contacts. */
    private Response listUsers(Request request) {
        int userId = request.userId();
        JsonArray contacts = new JsonArray();
        for (User other : users.values()) {
            if (other.userId != userId && other.organizationId == users.get(userId).organizationId) {
                contacts.add(userContact(userId, other));
            }
        }
        return Response.ok(contacts);
    }

    /* The group's members as chat contacts, adminStatus 1 for its admins. */
    private Response listMembers(Request request) {
        int userId = request.userId();
        Group group = group(Integer.parseInt(request.query.get("groupId")));
        JsonArray contacts = new JsonArray();
        for (int member : group.members) {
            JsonObject contact = userContact(userId, users.get(member));
            contact.addProperty("adminStatus", group.admins.contains(member) ? 1 : 0);
            contacts.add(contact);
        }
        return Response.ok(contacts);
    }

    /* A new open group of the session user (creator, admin and member) with the members and admins sent; an added
       event (9) for each other member goes to the members. */
    private Response createGroup(Request request) {
        int userId = request.userId();
        Group group = new Group();
        group.groupId = Collections.max(groups.keySet()) + 1;
        group.name = request.text("name");
        group.creatorId = userId;
        group.groupStatus = 1;
        group.groupType = 1;
        group.members = userIds(request, "members");
        group.members.remove((Integer) userId);
        group.members.add(0, userId);
        group.admins = userIds(request, "admins");
        group.admins.retainAll(group.members);
        group.admins.remove((Integer) userId);
        group.admins.add(0, userId);
        groups.put(group.groupId, group);
        String creator = users.get(userId).name;
        for (int member : group.members.subList(1, group.members.size())) {
            groupEvent(group, group.members, userId, 9, member, creator + " added " + users.get(member).name);
        }
        return Response.ok(groupStatus(userId, group));
    }

    /* An admin sets the group's members and admins (the creator stays a member); added (9) and removed (10) events
       go to the members before and after. */
    private Response updateGroup(Request request) {
        int userId = request.userId();
        Group group = group(request.body.get("groupId").getAsInt());
        if (!group.admins.contains(userId)) {
            throw fail(403, "Not an admin of this group");
        }
        List<Integer> members = userIds(request, "members");
        if (!members.contains(group.creatorId)) {
            throw fail(400, "The creator cannot be removed");
        }
        List<Integer> before = group.members;
        group.members = members;
        group.admins = userIds(request, "admins");
        group.admins.retainAll(members);
        Set<Integer> both = new LinkedHashSet<>(before);
        both.addAll(members);
        List<Integer> recipients = new ArrayList<>(both);
        String actor = users.get(userId).name;
        for (int member : members) {
            if (!before.contains(member)) {
                groupEvent(group, recipients, userId, 9, member, actor + " added " + users.get(member).name);
            }
        }
        for (int member : before) {
            if (!members.contains(member)) {
                groupEvent(group, recipients, userId, 10, member, actor + " removed " + users.get(member).name);
            }
        }
        return Response.ok(groupStatus(userId, group));
    }

    /* The distinct ids of the body's array, each of a known user; 404 otherwise. */
    private List<Integer> userIds(Request request, String name) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement id : request.body.getAsJsonArray(name)) {
            if (!users.containsKey(id.getAsInt())) {
                throw fail(404, "No such user");
            }
            ids.add(id.getAsInt());
        }
        return new ArrayList<>(ids);
    }

    /* Keeps the file (base64 as sent) for its uploader and, once messages carry its url, for their chats. */
    private Response uploadAttachment(Request request) {
        int id = attachments.size() + 1;
        Attachment attachment = new Attachment();
        attachment.uploaderId = request.userId();
        attachment.fileName = request.text("fileName");
        attachment.data = request.text("data");
        attachment.url = "/rms/attachment?id=" + id;
        attachments.put(id, attachment);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", attachment.url);
        answer.addProperty("fileName", attachment.fileName);
        answer.addProperty("fileSize", Base64.getMimeDecoder().decode(attachment.data).length);
        return Response.ok(answer);
    }

    private Response downloadAttachment(Request request) {
        int userId = request.userId();
        Attachment attachment = attachments.get(Integer.valueOf(request.query.get("id")));
        if (attachment == null) {
            throw fail(404, "No such attachment");
        }
        boolean member = attachment.uploaderId == userId;
        for (Message message : attachment.messages) {
            member |= participants(message).contains(userId);
        }
        if (!member) {
            throw fail(403, "Not a member of this chat");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("fileName", attachment.fileName);
        answer.addProperty("data", attachment.data);
        return Response.ok(answer);
    }

    /* The members of the message's chat other than its sender who have read it, with when, in member order. */
    private Response readReport(Request request) {
        int userId = request.userId();
        long messageId = Long.parseLong(request.query.get("messageId"));
        for (Message message : messages) {
            if (message.messageId == messageId && participants(message).contains(userId)) {
                JsonArray readers = new JsonArray();
                for (int member : participants(message)) {
                    if (member != message.senderId && message.readBy.containsKey(member)) {
                        JsonObject reader = new JsonObject();
                        reader.addProperty("userId", member);
                        reader.addProperty("name", users.get(member).name);
                        reader.addProperty("readTime", message.readBy.get(member));
                        reader.addProperty("photoUrl", users.get(member).userDetails.profilePhoto);
                        readers.add(reader);
                    }
                }
                return Response.ok(readers);
            }
        }
        throw fail(404, "No such message");
    }

    /* Stores the event's message in the group's chat and sends an event frame (ChatEvent with the recipient's copy
       of that message) to each recipient. */
    private void groupEvent(Group group, List<Integer> recipients, int actorId, int eventType, int targetId,
                            String text) {
        long now = System.currentTimeMillis();
        JsonObject json = new JsonObject();
        json.addProperty("localTimestamp", now);
        json.addProperty("senderId", actorId);
        json.addProperty("receiverId", group.groupId);
        json.addProperty("chatType", 1);
        json.addProperty("messageType", 1);
        json.addProperty("text", text);
        Message message = store(json, now);
        for (int recipient : recipients) {
            JsonObject event = new JsonObject();
            event.addProperty("eventType", eventType);
            event.addProperty("groupId", group.groupId);
            event.addProperty("targetId", String.valueOf(targetId));
            event.addProperty("messageId", message.messageId);
            event.addProperty("contactId", 0);
            event.add("message", copyFor(message, recipient));
            send(recipient, "event", event);
        }
    }

    /* Gives the message the next messageId, the sender's name, createdOn and syncStatus 0, and keeps it, read by
       its sender. */
    private Message store(JsonObject json, long createdOn) {
        Message message = new Message();
        message.json = json;
        message.messageId = ++lastMessageId;
        message.createdOn = createdOn;
        message.senderId = json.get("senderId").getAsInt();
        message.receiverId = json.get("receiverId").getAsInt();
        message.chatType = json.get("chatType").getAsInt();
        message.readBy.put(message.senderId, createdOn);
        json.addProperty("messageId", message.messageId);
        json.addProperty("senderName", users.get(message.senderId).name);
        json.addProperty("createdOn", String.valueOf(createdOn));
        json.addProperty("syncStatus", 0);
        messages.add(message);
        return message;
    }

    /* The messages of the user's chat with the contact (a user for chatType 0, a group for 1) that the user has not
       hidden, oldest first. */
    private List<Message> chat(int userId, int contactId, int chatType) {
        List<Message> chat = new ArrayList<>();
        for (Message message : messages) {
            boolean ofChat = message.chatType == chatType && (chatType == 1 ? message.receiverId == contactId
                    : message.senderId == userId && message.receiverId == contactId
                    || message.senderId == contactId && message.receiverId == userId);
            if (ofChat && !message.hiddenFor.contains(userId)) {
                chat.add(message);
            }
        }
        return chat;
    }

    private List<Integer> participants(Message message) {
        return participants(message.chatType, message.senderId, message.receiverId);
    }

    /* Both users of a chat, or the group's members. */
    private List<Integer> participants(int chatType, int senderId, int receiverId) {
        return chatType == 1 ? groups.get(receiverId).members : Arrays.asList(senderId, receiverId);
    }

    /* The message as the user sees it: direction 1 for the sender's copy, 2 otherwise; readStatus 1 and readDate when
       the user has read it, or for the sender's copy when every participant has. */
    private JsonObject copyFor(Message message, int userId) {
        JsonObject json = message.json.deepCopy();
        json.addProperty("direction", message.senderId == userId ? 1 : 2);
        boolean read = true;
        long readDate = 0;
        for (int reader : message.senderId == userId ? participants(message) : Collections.singletonList(userId)) {
            Long at = message.readBy.get(reader);
            read &= at != null;
            readDate = at != null ? Math.max(readDate, at) : readDate;
        }
        json.addProperty("readStatus", read ? 1 : 0);
        json.addProperty("readDate", read ? readDate : 0);
        return json;
    }

    // ---- chat sockets ----

    /* Keeps the socket under its user; the user's first socket makes the user present to the users chatting with them. */
    synchronized void register(ChatSocket socket) {
        List<ChatSocket> userSockets = sockets.get(socket.userId);
        if (userSockets == null) {
            userSockets = new ArrayList<>();
            sockets.put(socket.userId, userSockets);
        }
        userSockets.add(socket);
        if (userSockets.size() == 1) {
            announcePresence(socket.userId);
        }
    }

    /* Forgets the socket; the user's last socket makes the user absent to the users chatting with them. */
    synchronized void unregister(ChatSocket socket) {
        if (socketsOf(socket.userId).remove(socket) && socketsOf(socket.userId).isEmpty()) {
            announcePresence(socket.userId);
        }
    }

    /* A frame from a client: typing (messageType 9 or 10) or an IQ request (messageType 4). */
    synchronized void received(ChatSocket socket, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
        int messageType = frame.get("messageType").getAsInt();
        if (messageType == 9 || messageType == 10) {
            relayTyping(socket.userId, frame);
        } else if (messageType == 4) {
            JsonElement data = frame.get("data");
            answerIq(socket, frame.get("action").getAsString(),
                    data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
        }
    }

    /* A prompt frame to the other user of the chat, or to the group's other members when the typist is a member. */
    private void relayTyping(int userId, JsonObject typing) {
        int chatType = typing.get("chatType").getAsInt();
        int receiverId = typing.get("receiverId").getAsInt();
        JsonObject prompt = new JsonObject();
        prompt.addProperty("chatType", chatType);
        prompt.addProperty("senderId", userId);
        prompt.addProperty("action", typing.get("messageType").getAsInt());
        prompt.addProperty("groupId", chatType == 1 ? receiverId : 0);
        prompt.addProperty("senderName", users.get(userId).name);
        if (chatType == 0) {
            send(receiverId, "prompt", prompt);
            return;
        }
        Group group = groups.get(receiverId);
        if (group != null && group.members.contains(userId)) {
            for (int member : group.members) {
                if (member != userId) {
                    send(member, "prompt", prompt);
                }
            }
        }
    }

    /* Answers an IQ request on the socket that asked. */
    private void answerIq(ChatSocket socket, String action, JsonObject data) {
        JsonObject answer = new JsonObject();
        switch (action) {
            case "GetUserInfo":
                User user = users.get(data.get("id").getAsInt());
                if (user == null) {
                    send(socket, "error", Response.error(404, "No such user").body);
                    return;
                }
                answer.add("user-info", userContact(socket.userId, user));
                break;
            case "GetPresence":
                JsonObject presence = new JsonObject();
                presence.addProperty("contactId", data.get("id").getAsInt());
                presence.addProperty("presence", presence(data.get("id").getAsInt()));
                send(socket, "presence", presence);
                return;
            case "GetUnreadMsgCount":
                int count = 0;
                for (JsonObject contact : contactsOf(socket.userId)) {
                    count += contact.get("unreadCount").getAsInt();
                }
                answer.addProperty("count", count);
                break;
            case "UpdateChatStatusReadV2":
                markRead(socket.userId, data.get("contactId").getAsInt(), data.get("chatType").getAsInt(),
                        data.get("messageId").getAsLong());
                break;
            default:
                send(socket, "error", Response.error(400, "Unknown action").body);
                return;
        }
        JsonObject iq = new JsonObject();
        iq.addProperty("action", action);
        iq.add("data", answer);
        send(socket, "iq", iq);
    }

    /* A presence frame with the user's presence to every user chatting with them (same chat or same group). */
    private void announcePresence(int userId) {
        Set<Integer> partners = new LinkedHashSet<>();
        for (Message message : messages) {
            if (message.chatType == 0 && (message.senderId == userId || message.receiverId == userId)) {
                partners.add(message.senderId == userId ? message.receiverId : message.senderId);
            }
        }
        for (Group group : groups.values()) {
            if (group.members.contains(userId)) {
                partners.addAll(group.members);
            }
        }
        partners.remove(userId);
        JsonObject presence = new JsonObject();
        presence.addProperty("contactId", userId);
        presence.addProperty("presence", presence(userId));
        for (int partner : partners) {
            send(partner, "presence", presence);
        }
    }

    /* 2 (connected) while the user has an open chat socket, else 0. */
    private int presence(int userId) {
        return socketsOf(userId).isEmpty() ? 0 : 2;
    }

    /* Writes {"type":type,"data":data} to every open chat socket of the user. */
    private void send(int userId, String type, JsonElement data) {
        for (ChatSocket socket : socketsOf(userId)) {
            send(socket, type, data);
        }
    }

    private static void send(ChatSocket socket, String type, JsonElement data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        socket.send(frame.toString());
    }

    private List<ChatSocket> socketsOf(int userId) {
        List<ChatSocket> userSockets = sockets.get(userId);
        return userSockets != null ? userSockets : new ArrayList<ChatSocket>();
    }

    // ---- HTTP ----

    private void acceptConnections() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                daemon(() -> serve(socket), "backend-stub-connection").start();
            }
        } catch (IOException e) {
            // stop() closed the server socket
        }
    }

    private void serve(Socket socket) {
        boolean upgraded = false;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Request request = new Request(requestLine[0], requestLine[1]);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    // A header sent more than once keeps only its last value here, whereas
                    // HTTP/1.1 lets repeated fields be joined into one comma-separated value.
                    request.headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(request.headers.get("Upgrade"))) {
                Integer userId;
                synchronized (this) {
                    userId = sessions.get(request.query.get("sessionId"));
                }
                if (!request.path.equals("/rms/chat")) {
                    answer(socket, Response.error(404, "Not found"));
                } else if (userId == null) {
                    answer(socket, Response.error(401, "Session expired"));
                } else {
                    upgraded = true;
                    new ChatSocket(this, userId, socket).run(head, in);
                }
                return;
            }
            // Only a Content-Length body is read. A request sent with chunked transfer coding,
            // which HTTP/1.1 also allows, gets an empty JSON body here.
            String length = request.headers.get("Content-Length");
            byte[] body = new byte[length != null ? Integer.parseInt(length) : 0];
            for (int read = 0; read < body.length; ) {
                int n = in.read(body, read, body.length - read);
                if (n < 0) {
                    return;
                }
                read += n;
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            request.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            answer(socket, dispatch(request));
        } catch (IOException e) {
            // the client went away
        } finally {
            if (!upgraded) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized Response dispatch(Request request) {
        request.sessionUserId = sessions.get(request.headers.get("Authorization"));
        Handler handler = routes.get(request.method + " " + request.path);
        try {
            if (handler == null) {
                throw fail(404, "Not found");
            }
            return handler.handle(request);
        } catch (Failure failure) {
            return Response.error(failure.code, failure.getMessage());
        }
    }

    /* The request line and headers up to and including the blank line, or null when the client sent nothing. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        for (int b; (b = in.read()) != -1; ) {
            head.write(b);
            last = (last << 8) | b;
            if (last == 0x0d0a0d0a) {
                return head.toByteArray();
            }
        }
        return null;
    }

    private static void answer(Socket socket, Response response) throws IOException {
        byte[] body = response.body.toString().getBytes(StandardCharsets.UTF_8);
        // Every answer closes the connection and gives the reason phrase "Error" for any status
        // but 200, where HTTP/1.1 servers usually send the status's own phrase, such as "Not
        // Found". HTTP/1.1 clients are meant to ignore that phrase.
        String head = "HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    static Failure fail(int code, String text) {
        return new Failure(code, text);
    }

    interface Handler {
        Response handle(Request request);
    }

    static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        JsonObject body;
        Integer sessionUserId;

        Request(String method, String target) throws UnsupportedEncodingException {
            this.method = method;
            int mark = target.indexOf('?');
            path = mark < 0 ? target : target.substring(0, mark);
            if (mark >= 0) {
                for (String pair : target.substring(mark + 1).split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                                URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    }
                }
            }
        }

        /* A string field of the JSON body, or null. */
        String text(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        /* The user of the session in the Authorization header; 401 when there is none. */
        int userId() {
            if (sessionUserId == null) {
                throw fail(401, "Session expired");
            }
            return sessionUserId;
        }
    }

    static class Response {
        final int status;
        final JsonElement body;

        Response(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        static Response ok(JsonElement body) {
            return new Response(200, body);
        }

        static Response error(int code, String text) {
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            body.addProperty("text", text);
            return new Response(code, body);
        }
    }

    /* Thrown by a route to answer an error. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /* A group chat: groupStatus 1 open, 2 closed; groupType 1 normal, 2 view participants only. */
    static class Group {
        int groupId;
        String name;
        int creatorId;
        List<Integer> admins = new ArrayList<>();
        List<Integer> members = new ArrayList<>();
        int groupStatus;
        int groupType;
    }

    /* An uploaded file: base64 data as sent, its download url, the messages that carry it. */
    static class Attachment {
        int uploaderId;
        String fileName;
        String data;
        String url;
        final List<Message> messages = new ArrayList<>();
    }

    /* A message of the seed, sent minutesAgo before the start; unread: no recipient has read it. */
    static class SeedMessage {
        int senderId;
        int receiverId;
        int chatType;
        String text;
        long minutesAgo;
        boolean unread;
    }

    /* A kept message: its ForwardMessage JSON, who read it when, who hid it. */
    static class Message {
        JsonObject json;
        long messageId;
        long createdOn;
        int senderId;
        int receiverId;
        int chatType;
        final Map<Integer, Long> readBy = new HashMap<>();
        final Set<Integer> hiddenFor = new HashSet<>();
    }

    /* A user's last known place, found minutesAgo before the start (timestamp). */
    static class LastLocation {
        int userId;
        Double latitude;
        Double longitude;
        String area;
        String city;
        String address;
        long minutesAgo;
        long timestamp;
    }

    static class Seed {
        List<AttendancePlace> attendanceLocations;
        List<AttendanceRecord> attendanceRecords;
        List<Trip> trips;
        List<DirectoryEntry> directory;
        List<Memo> memos;
        List<Organization> organizations;
        List<User> users;
        List<Group> groups;
        List<SeedMessage> messages;
        List<LastLocation> locations;
    }

    /* A place where attendance can be marked; officeName null for a place without an office. */
    static class AttendancePlace {
        int locationId;
        String officeName;
        String address;
        double latitude;
        double longitude;
    }

    /* A user's marked attendance: date "yyyy-MM-dd", time "HH:mm". */
    static class AttendanceRecord {
        int userId;
        String date;
        String time;
        String place;
        String address;
    }

    /* A user's trip: start and end "yyyy-MM-dd HH:mm", distance in metres. */
    static class Trip {
        int userId;
        String name;
        String start;
        String end;
        long distance;
    }

    static class Memo {
        int memoId;
        String title;
        String message;
        String sender;
        String date;
        List<Integer> recipients;
    }

    /* An office or a person of an organisation's directory. */
    static class DirectoryEntry {
        int id;
        int organizationId;
        String name;
        String description;
        String contactPerson;
        String contactEmail;
        String entityType;
        List<DirectoryNumber> phoneNumbers;
    }

    static class DirectoryNumber {
        String countryCode;
        String areaCode;
        String number;
        String extension;
    }

    static class Organization {
        int organizationId;
        String organizationName;
        List<Department> departments = new ArrayList<>();
        List<OrgUnit> offices = new ArrayList<>();
    }

    /* A sub-department or an office. */
    static class OrgUnit {
        int id;
        String name;
    }

    static class Department extends OrgUnit {
        List<OrgUnit> subDepartments = new ArrayList<>();
    }

    static class User {
        int userId;
        String userName;
        String name;
        String status;
        int userType;
        int organizationId;
        long distanceTravelled;
        String tripShareLink;
        boolean locationServicesEnabled;
        boolean mediaAllowed;
        transient boolean trackerOn;
        transient Trip currentTrip;
        Details userDetails = new Details();
        String password;
        String code;
        String mobile;
    }

    /* The profile part of a user, as the app's UserDetails reads it. */
    static class Details {
        String designation;
        String department;
        int departmentId;
        String subDepartment;
        int subDepartmentId;
        String office;
        int officeId;
        String bloodGroup;
        String countryCode;
        String mobileNumber;
        String email;
        String profilePhoto;
        boolean tripShared;
        boolean attendanceShared;
    }
}
