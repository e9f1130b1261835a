// Backend replacement (stands in for the app's server): a business error answered as {code, msg}.
package backend;

public class ApiError extends Exception {
    public static final int UNLOGIN = 99996;
    public static final int TOKEN = 99997;
    public static final int FAIL = 1;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiError(String msg) {
        this(FAIL, msg);
    }
}
