// Backend replacement (stands in for the app's server): app start, config, users, feedback,
// addresses, cars and messages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Account side of the backend. Other backend code and tests use:
 * <ul>
 * <li>{@link #smsCode(String)}: the code last "sent" to a mobile and not yet used (null if none);</li>
 * <li>{@link #address(int, int)}: a user's stored address (null when it is not that user's);</li>
 * <li>{@link #car(int, int)}: a user's stored car (null when it is not that user's);</li>
 * <li>{@link #addMessage(int, String, String)}: puts an unread business message in a user's inbox.</li>
 * <li>{@link #addOrderMessage(int, int, String, String)}: the same about an order, which the message opens.</li>
 * <li>{@link #unread(int)}: how many messages in a user's inbox are unread.</li>
 * </ul>
 */
public class AccountApi {
    /** One stored address; its JSON is the app's UserAddress / UserAddressInfo. */
    public static class Address {
        public int id;
        public String address;
        public Point mapPoint;
        public boolean isDefault;
    }

    /** A map point: x latitude, y longitude (the app's PointInfo). */
    public static class Point {
        public double x;
        public double y;
        public String address;
    }

    /** One stored car; status 1 marks the user's default car (the app's Car). */
    public static class Car {
        public int id;
        public String image = "";
        public String plateNumber;
        public String appellation;
        public String carColor;
        public int brandId;
        public Brand brand;
        public int status;
    }

    /** A car brand from the seed (the app's Brand); initials is one capital letter. */
    public static class Brand {
        public int id;
        public String name;
        public String logo;
        public String initials;
    }

    /** One inbox message (the app's MessageInfo): type 1 plain text / 3 an order (args its id), createType 0 system / 1 business, status 1 read. */
    public static class Message {
        public int id;
        public String title;
        public String args = "";
        public String content;
        public int type = 1;
        public int createType;
        public int status;
        /** Seconds since 1970. */
        public long sendTime;
    }

    private static class SmsCode {
        String code;
        long expires;
    }

    private static final int PAGE_SIZE = 20;

    final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<Integer, List<Address>> addresses = new HashMap<>();
    private final Map<Integer, List<Car>> cars = new HashMap<>();
    private final Map<Integer, List<Message>> messages = new HashMap<>();
    private final Map<Integer, Brand> brands = new LinkedHashMap<>();
    private int nextAddressId = 1;
    private int nextCarId = 1;
    private int nextMessageId = 1;

    AccountApi(BackendServer server) {
        this.server = server;
        for (Brand brand : BackendServer.GSON.fromJson(server.seed.get("brands"), Brand[].class)) {
            brands.put(brand.id, brand);
        }
        for (JsonElement element : server.seed.getAsJsonArray("users")) {
            JsonObject seeded = element.getAsJsonObject();
            Users.User user = newUser(seeded.get("mobile").getAsString());
            user.name = seeded.get("name").getAsString();
            user.pwd = seeded.get("pwd").getAsString();
            user.balance = seeded.get("balance").getAsDouble();
            if (seeded.has("cars")) {
                for (Car car : BackendServer.GSON.fromJson(seeded.get("cars"), Car[].class)) {
                    car.id = nextCarId++;
                    car.brand = brands.get(car.brandId);
                    car.status = carsOf(user.id).isEmpty() ? 1 : 0;
                    carsOf(user.id).add(car);
                }
            }
        }

        register("app.init", this::init);
        register("user.mobileverify", this::mobileVerify);
        register("user.login", this::login);
        register("user.pwdlogin", this::passwordLogin);
        register("user.reg", this::registerOrReset);
        register("user.logout", call -> {
            server.users.logout(call.form.get("logintoken"));
            return null;
        });
        register("user.msgStatus", call -> {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("hasNewMessage", unread(call.user().id) > 0);
            return status;
        });
        register("user.getbalance", call -> {
            Map<String, Object> balance = new LinkedHashMap<>();
            balance.put("balance", money(call.user().balance));
            return balance;
        });
        register("user.info.update", this::updateInfo);
        register("feedback.create", call -> {
            Users.User user = call.user();
            String content = call.str("content").trim();
            if (content.isEmpty()) {
                throw new ApiError("请输入反馈内容");
            }
            user.feedback.add(content);
            server.log("feedback " + user.mobile + " " + content);
            return null;
        });
        register("user.address.lists", call -> sortedAddresses(call.user().id));
        register("user.address.create", this::createAddress);
        register("user.address.setdefault", call -> {
            Address address = needAddress(call);
            for (Address other : addressesOf(call.user().id)) {
                other.isDefault = other == address;
            }
            return address;
        });
        register("user.address.delete", call -> {
            Address address = needAddress(call);
            List<Address> list = addressesOf(call.user().id);
            list.remove(address);
            if (address.isDefault && !list.isEmpty()) {
                list.get(0).isDefault = true;
            }
            return null;
        });
        register("vehicle.lists", call -> sortedCars(call.user().id));
        register("vehicle.add", call -> {
            Car car = new Car();
            car.id = nextCarId++;
            fillCar(call, car);
            List<Car> list = carsOf(call.user().id);
            car.status = list.isEmpty() ? 1 : 0;
            list.add(car);
            return car;
        });
        register("vehicle.update", call -> {
            Car car = needCar(call, call.integer("id", 0));
            fillCar(call, car);
            return car;
        });
        register("vehicle.set", call -> {
            Car car = needCar(call, call.integer("id", 0));
            for (Car other : carsOf(call.user().id)) {
                other.status = other == car ? 1 : 0;
            }
            return null;
        });
        register("vehicle.delete", call -> {
            List<Car> list = carsOf(call.user().id);
            for (int id : ids(call)) {
                Car car = needCar(call, id);
                list.remove(car);
                if (car.status == 1 && !list.isEmpty()) {
                    list.get(0).status = 1;
                }
            }
            return null;
        });
        register("carbrand.lists", call -> {
            List<Brand> list = new ArrayList<>(brands.values());
            list.sort(Comparator.comparing(brand -> brand.initials));
            return list;
        });
        register("msg.lists", call -> {
            List<Message> list = new ArrayList<>(messagesOf(call.user().id));
            list.sort(Comparator.comparingInt((Message message) -> message.id).reversed());
            int from = (Math.max(call.integer("page", 1), 1) - 1) * PAGE_SIZE;
            return from >= list.size() ? new ArrayList<Message>()
                    : new ArrayList<>(list.subList(from, Math.min(from + PAGE_SIZE, list.size())));
        });
        register("msg.read", call -> {
            List<Integer> ids = ids(call);
            for (Message message : messagesOf(call.user().id)) {
                if (ids.contains(message.id)) {
                    message.status = 1;
                }
            }
            return null;
        });
        register("msg.delete", call -> {
            List<Integer> ids = ids(call);
            messagesOf(call.user().id).removeIf(message -> ids.contains(message.id));
            return null;
        });
    }

    /** The code last sent to the mobile and not yet used or expired, or null. */
    public synchronized String smsCode(String mobile) {
        SmsCode sent = smsCodes.get(mobile);
        return sent == null || sent.expires < System.currentTimeMillis() ? null : sent.code;
    }

    /** The user's address with that id, or null when the user has none such. */
    public synchronized Address address(int userId, int addressId) {
        for (Address address : addressesOf(userId)) {
            if (address.id == addressId) {
                return address;
            }
        }
        return null;
    }

    /** The user's car with that id, or null when the user has none such. */
    public synchronized Car car(int userId, int carId) {
        for (Car car : carsOf(userId)) {
            if (car.id == carId) {
                return car;
            }
        }
        return null;
    }

    /** Puts an unread business message (createType 1) in the user's inbox. */
    public synchronized void addMessage(int userId, String title, String content) {
        message(userId, title, content, 1);
    }

    /** Puts an unread business message about an order (type 3, args the order id) in the user's inbox. */
    public synchronized void addOrderMessage(int userId, int orderId, String title, String content) {
        Message message = message(userId, title, content, 1);
        message.type = 3;
        message.args = String.valueOf(orderId);
    }

    /** Every method runs under this object's lock: the state is plain collections. */
    private void register(String name, BackendServer.Method handler) {
        server.register(name, call -> {
            synchronized (AccountApi.this) {
                return handler.handle(call);
            }
        });
    }

    private Object init(Call call) {
        JsonObject seed = server.seed;
        JsonObject version = seed.getAsJsonObject("version");
        JsonObject site = seed.getAsJsonObject("site");
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("citys", seed.get("cities"));
        config.put("payments", seed.get("payments"));
        config.put("serviceTel", seed.get("serviceTel").getAsString());
        config.put("oss", seed.get("oss"));
        config.put("deliveryPrice", seed.get("deliveryPrice").getAsDouble());
        config.put("siteName", site.get("name").getAsString());
        config.put("siteDesc", site.get("desc").getAsString());
        config.put("wapQrcode", site.get("qrcode").getAsString());
        // The app compares appVersion with its own version name and offers appDownUrl when they
        // differ, so the download is given only to an app older than the seed's current version.
        boolean upgrade = call.number("appVersion", 0) < version.get("code").getAsInt();
        config.put("appVersion", version.get("name").getAsString());
        config.put("appDownUrl", upgrade ? version.get("downUrl").getAsString() : "");
        config.put("upgradeInfo", upgrade ? version.get("info").getAsString() : "");
        config.put("forceUpgrade", upgrade && version.get("force").getAsBoolean());
        call.token = UUID.randomUUID().toString().replace("-", "");
        call.key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        return config;
    }

    private Object mobileVerify(Call call) throws ApiError {
        String mobile = needMobile(call);
        int length = server.seed.get("smsCodeLength").getAsInt();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        SmsCode sent = new SmsCode();
        sent.code = code.toString();
        sent.expires = System.currentTimeMillis() + server.seed.get("smsCodeMinutes").getAsLong() * 60_000L;
        smsCodes.put(mobile, sent);
        server.log("sms " + mobile + " " + sent.code);
        call.msg = "验证码已发送";
        return null;
    }

    private Object login(Call call) throws ApiError {
        String mobile = needMobile(call);
        useCode(mobile, call.need("verifyCode"));
        Users.User user = server.users.byMobile(mobile);
        if (user == null) {
            user = newUser(mobile);
        }
        return loggedIn(call, user);
    }

    private Object passwordLogin(Call call) throws ApiError {
        String mobile = needMobile(call);
        String pwd = call.need("pwd");
        Users.User user = server.users.byMobile(mobile);
        if (user == null || user.pwd.isEmpty() || !user.pwd.equals(pwd)) {
            throw new ApiError("手机号或密码错误");
        }
        return loggedIn(call, user);
    }

    /** type "reg" registers (and logs in); no type resets the password of a registered mobile. */
    private Object registerOrReset(Call call) throws ApiError {
        String mobile = needMobile(call);
        String code = call.need("verifyCode");
        String pwd = call.need("pwd");
        if (pwd.length() < 6 || pwd.length() > 20) {
            throw new ApiError("密码长度为6-20位");
        }
        Users.User user = server.users.byMobile(mobile);
        boolean register = "reg".equals(call.str("type"));
        if (register && user != null && !user.pwd.isEmpty()) {
            throw new ApiError("该手机号已注册");
        }
        if (!register && user == null) {
            throw new ApiError("该手机号未注册");
        }
        useCode(mobile, code);
        if (user == null) {
            user = newUser(mobile);
        }
        user.pwd = pwd;
        if (register) {
            return loggedIn(call, user);
        }
        call.msg = "密码修改成功";
        Map<String, Object> local = new LinkedHashMap<>();
        local.put("user", userInfo(user));
        return local;
    }

    private Object updateInfo(Call call) throws ApiError {
        Users.User user = call.user();
        String name = call.str("name");
        if (!name.isEmpty()) {
            if (name.length() < 2 || name.length() > 30) {
                throw new ApiError("昵称长度为2-30个字符");
            }
            user.name = name;
        }
        if (!call.str("avatar").isEmpty()) {
            user.avatar = ossUrl(call.str("avatar"));
        }
        call.msg = "保存成功";
        return userInfo(user);
    }

    /** The app posts the object key of its upload; the picture is served from the bucket's url. */
    private String ossUrl(String picture) {
        if (picture.startsWith("http://") || picture.startsWith("https://")) {
            return picture;
        }
        return server.seed.getAsJsonObject("oss").get("url").getAsString() + "/" + picture.replaceAll("^/+", "");
    }

    private Object createAddress(Call call) throws ApiError {
        Users.User user = call.user();
        Address address = new Address();
        address.id = nextAddressId++;
        address.address = call.need("address");
        // mapPoint comes as "latitude,longitude".
        String[] point = call.need("mapPoint").split(",");
        try {
            address.mapPoint = new Point();
            address.mapPoint.x = Double.parseDouble(point[0].trim());
            address.mapPoint.y = Double.parseDouble(point[1].trim());
            address.mapPoint.address = address.address;
        } catch (RuntimeException e) {
            throw new ApiError("坐标格式不正确");
        }
        List<Address> list = addressesOf(user.id);
        address.isDefault = list.isEmpty();
        list.add(address);
        call.msg = "保存成功";
        return address;
    }

    private void fillCar(Call call, Car car) throws ApiError {
        Brand brand = brands.get(call.integer("brandId", 0));
        if (brand == null) {
            throw new ApiError("请选择车型品牌");
        }
        car.plateNumber = call.need("plateNumber");
        car.appellation = call.need("appellation");
        car.carColor = call.need("carColor");
        car.brandId = brand.id;
        car.brand = brand;
        if (!call.str("image").isEmpty()) {
            car.image = ossUrl(call.str("image"));
        }
    }

    private Address needAddress(Call call) throws ApiError {
        Address address = address(call.user().id, call.integer("addressId", 0));
        if (address == null) {
            throw new ApiError("地址不存在");
        }
        return address;
    }

    private Car needCar(Call call, int id) throws ApiError {
        Car car = car(call.user().id, id);
        if (car == null) {
            throw new ApiError("车辆不存在");
        }
        return car;
    }

    /** The default address first, then the others in the order they were added. */
    private List<Address> sortedAddresses(int userId) {
        List<Address> list = new ArrayList<>(addressesOf(userId));
        list.sort(Comparator.comparing((Address address) -> !address.isDefault));
        return list;
    }

    /** The default car first, then the others in the order they were added. */
    private List<Car> sortedCars(int userId) {
        List<Car> list = new ArrayList<>(carsOf(userId));
        list.sort(Comparator.comparingInt((Car car) -> -car.status));
        return list;
    }

    private List<Address> addressesOf(int userId) {
        return addresses.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private List<Car> carsOf(int userId) {
        return cars.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private List<Message> messagesOf(int userId) {
        return messages.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    /** How many messages in the user's inbox are unread. */
    public synchronized int unread(int userId) {
        int count = 0;
        for (Message message : messagesOf(userId)) {
            if (message.status == 0) {
                count++;
            }
        }
        return count;
    }

    private Message message(int userId, String title, String content, int createType) {
        Message message = new Message();
        message.id = nextMessageId++;
        message.title = title;
        message.content = content;
        message.createType = createType;
        message.sendTime = System.currentTimeMillis() / 1000L;
        messagesOf(userId).add(message);
        return message;
    }

    /** A new user with the welcome message in the inbox. */
    private Users.User newUser(String mobile) {
        Users.User user = server.users.create(mobile);
        JsonObject welcome = server.seed.getAsJsonObject("welcomeMessage");
        message(user.id, welcome.get("title").getAsString(), welcome.get("content").getAsString(), 0);
        return user;
    }

    /** Starts a session: its logintoken goes in the reply's token, the data is LocalUserInfo. */
    private Object loggedIn(Call call, Users.User user) {
        call.token = server.users.login(user);
        call.msg = "登录成功";
        Map<String, Object> local = new LinkedHashMap<>();
        local.put("user", userInfo(user));
        return local;
    }

    /** The app's UserInfo: no password, balance as text, the default address if any. */
    private Map<String, Object> userInfo(Users.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", user.id);
        info.put("name", user.name);
        info.put("avatar", user.avatar);
        info.put("mobile", user.mobile);
        info.put("balance", money(user.balance));
        Address address = null;
        for (Address candidate : addressesOf(user.id)) {
            if (candidate.isDefault) {
                address = candidate;
            }
        }
        info.put("address", address);
        return info;
    }

    private String needMobile(Call call) throws ApiError {
        String mobile = call.need("mobile");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            throw new ApiError("手机号码格式不正确");
        }
        return mobile;
    }

    /** Checks the code sent to the mobile and uses it up. */
    private void useCode(String mobile, String code) throws ApiError {
        SmsCode sent = smsCodes.get(mobile);
        if (sent == null || !sent.code.equals(code)) {
            throw new ApiError("验证码错误");
        }
        if (sent.expires < System.currentTimeMillis()) {
            smsCodes.remove(mobile);
            throw new ApiError("验证码已过期，请重新获取");
        }
        smsCodes.remove(mobile);
    }

    /** The "id" field as a list: the app posts one id or an array of them. */
    private static List<Integer> ids(Call call) {
        List<Integer> ids = new ArrayList<>();
        JsonElement id = call.data.get("id");
        if (id != null && id.isJsonArray()) {
            for (JsonElement element : (JsonArray) id) {
                ids.add(element.getAsInt());
            }
        } else if (id != null && id.isJsonPrimitive()) {
            ids.add(id.getAsInt());
        }
        return ids;
    }

    private static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }
}
