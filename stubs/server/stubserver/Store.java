// Stands in for the app's backend (its data): the state the server replacement answers from. A test
// changes it to set up what the backend holds (config switches, signed-in users, countries, AI bubbles,
// live rooms) and reads back what the app sent (signed agreements, error reports, channels).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Everything is held in memory with no checks on what a test writes; the concurrent or
 * synchronized collections and volatile fields let request threads read and append while the test
 * thread changes them.
 */
public class Store {

    /** App config (api/Config/getConfigV2). */
    public volatile boolean bigEventGray;
    public volatile boolean releaseLiveSwitch;
    public volatile boolean realNameCertifiedSwitch;
    public volatile boolean showAi;
    /** Sent AES-encrypted in encode_data as {"aliyun_quick_login": key}; null sends no encode_data. */
    public volatile String aliyunQuickLoginKey;
    /** Whether the caller is located in mainland China (location.is_cn_mainland). */
    public volatile boolean cnMainland = true;
    public volatile boolean mapEnable = true;
    public volatile String mapRegion = "cn";

    /** Countries and their currencies (api/Config/getCountries): countryid, currency, sign. */
    public final List<String[]> countries = Collections.synchronizedList(new ArrayList<>(Arrays.asList(
            new String[]{"1", "CNY", "¥"}, new String[]{"2", "GBP", "£"}, new String[]{"3", "USD", "$"})));

    /** Signed-in users by session token (the Authorization cookie the app sends). */
    public final Map<String, User> sessions = new ConcurrentHashMap<>();

    /** AI bubbles by city id; city 0 answers every city that has none of its own. */
    public final Map<Integer, Bubble> bubbles = new ConcurrentHashMap<>();

    /** Live rooms shown in the short-video float window, by city id (0: any city). */
    public final Map<Integer, LiveRoom> liveRooms = new ConcurrentHashMap<>();

    /** Agreements the app may sign (api/Agreement/sign biz_code). */
    public final Set<String> agreementCodes = Collections.synchronizedSet(new LinkedHashSet<>(Arrays.asList(
            "AGREEMENT_APP_PRIVACY_POLICY", "AGREEMENT_APP_USER_PROTOCOL")));
    /** Signatures received: biz_code and the signer's token ("" before sign-in). */
    public final List<Map<String, String>> signedAgreements = Collections.synchronizedList(new ArrayList<>());

    /** Error reports received (api/Log/reportError), as sent. */
    public final List<Map<String, String>> errorReports = Collections.synchronizedList(new ArrayList<>());

    /** Install channel per device id (api/User/uploadChannel). */
    public final Map<String, String> channels = new ConcurrentHashMap<>();

    /** OSS upload aliases the app may ask credentials for, with the key prefix each uploads under. */
    public final Map<String, String> ossAliases = new ConcurrentHashMap<>();
    /** File extensions an OSS alias accepts (limits.extensions). */
    public final List<String> ossExtensions = Collections.synchronizedList(new ArrayList<>(Arrays.asList(
            "jpg", "jpeg", "png", "pdf", "mp4")));
    /** How long issued STS credentials last, in seconds. */
    public volatile long stsSeconds = 3600;

    public Store() {
        for (String alias : new String[]{"img.customer", "img.feedback", "img.apply", "img.live", "filetype.10"}) {
            ossAliases.put(alias, alias.replace('.', '/') + "/");
        }
    }

    /** Registers a signed-in user under the token the app will send, and returns it to fill in. */
    public User signIn(String token, String custId) {
        User user = new User();
        user.custId = custId;
        sessions.put(token, user);
        return user;
    }

    public static class User {
        public String custId;
        public String nickname = "";
        /** Empty while no phone is bound. */
        public String mobile = "";
        public boolean alipayBound;
        public String realname = "";
        public String idcardNo = "";
        public int realNameCertified;
        public int liveAnchor;
        /** -1 none, 0 applied, 1..3 partner room states. */
        public int partnerStatus = -1;
        /** Bargain/coupon tip shown on the main screen; null for none. */
        public String couponTitle;
        public String couponDescribe;
    }

    public static class Bubble {
        public String shortText;
        public String longText;
        public String simulateMessage = "";
        public String command = "";

        public Bubble(String shortText, String longText) {
            this.shortText = shortText;
            this.longText = longText;
        }
    }

    public static class LiveRoom {
        public String liveId;
        public String name;
        public int type;
        public String flvUrl;

        public LiveRoom(String liveId, String name, int type, String flvUrl) {
            this.liveId = liveId;
            this.name = name;
            this.type = type;
            this.flvUrl = flvUrl;
        }
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
