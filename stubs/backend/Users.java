// Backend replacement (stands in for the app's server): users, their login sessions and balances.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps users in memory by id, with ids counting up from 1, and maps sessions as random UUID
 * tokens to user ids; a new user's name starts as its mobile.
 */
public class Users {
    public static class User {
        public int id;
        public String mobile;
        public String name = "";
        public String avatar = "";
        public String pwd = "";
        /** Money in yuan. */
        public double balance;
        /** The feedback texts the user sent, oldest first. */
        public final List<String> feedback = new ArrayList<>();
    }

    private final Map<Integer, User> byId = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private int nextId = 1;

    public synchronized User byMobile(String mobile) {
        for (User user : byId.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byId(int id) {
        return byId.get(id);
    }

    public synchronized User create(String mobile) {
        User user = new User();
        user.id = nextId++;
        user.mobile = mobile;
        user.name = mobile;
        byId.put(user.id, user);
        return user;
    }

    /** Starts a session and returns its logintoken. */
    public String login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.id);
        return token;
    }

    public void logout(String logintoken) {
        if (logintoken != null) {
            sessions.remove(logintoken);
        }
    }

    public User bySession(String logintoken) {
        Integer id = logintoken == null ? null : sessions.get(logintoken);
        return id == null ? null : byId(id);
    }
}
