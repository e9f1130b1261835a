// Backend replacement (stands in for the app's server): one request, its form fields and its reply.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class Call {
    public final BackendServer server;
    public final String method;
    public final Map<String, String> form;
    /** The posted "data" JSON object (empty when none was sent). */
    public final JsonObject data;
    /** Set by a method to answer with a message, a token or a key beside the data. */
    public String msg = "";
    public String token;
    public String key;

    Call(BackendServer server, String method, Map<String, String> form) {
        this.server = server;
        this.method = method;
        this.form = form;
        JsonElement parsed = null;
        String raw = form.get("data");
        if (raw != null && !raw.isEmpty()) {
            parsed = JsonParser.parseString(raw);
        }
        this.data = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    /** The logged-in user, or "not logged in" (99996) when the logintoken is unknown. */
    public Users.User user() throws ApiError {
        Users.User user = server.users.bySession(form.get("logintoken"));
        if (user == null) {
            throw new ApiError(ApiError.UNLOGIN, "请先登录");
        }
        return user;
    }

    public String str(String name) {
        JsonElement e = data.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A required field: missing or empty gives a business error naming it. */
    public String need(String name) throws ApiError {
        String value = str(name);
        if (value.isEmpty()) {
            throw new ApiError("缺少参数 " + name);
        }
        return value;
    }

    public int integer(String name, int fallback) {
        String value = str(name);
        try {
            return value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public double number(String name, double fallback) {
        String value = str(name);
        try {
            return value.isEmpty() ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
