/*
 * Bridges Java code to the native samclient library, which the static block loads when the class
 * is first initialized. The constructor stores its ApduCallback in a static field, so the most
 * recently built Connecter decides where the static Transmit and GetIDBuffer calls go for every
 * instance. Both return null while no callback is set. The native methods are only declared here;
 * their bodies live in the library. decodeNation is a separate lookup from a numeric nation code
 * to a Chinese ethnic-group name.
 */
package evdezo.cc.samclient;

/**
 * 用于调用samclient库的接口
 */
public class Connecter {

    private static String TAG = "Connecter";

    public static int retCode = -5;

    private static ApduCallback apduCallback = null;

    /**
     * Replaces the shared callback for all instances, even with null, which makes Transmit and
     * GetIDBuffer return null from then on.
     */
    public Connecter(ApduCallback apduCallback) {
        Connecter.apduCallback = apduCallback;
    }

    /**
     * Hands cmd unchanged to the registered callback's transmit and returns its reply as is, null
     * included.
     */
    public static byte[] Transmit(byte[] cmd) {
        return apduCallback != null ? apduCallback.transmit(cmd):null;
    }

    public static byte[] GetIDBuffer() {
        return apduCallback != null ? apduCallback.readIdBuffer():null;
    }

    static {
        // Runs once per class load; if the library cannot be loaded, the resulting
        // UnsatisfiedLinkError surfaces on first use of Connecter.
        System.loadLibrary("samclient");
    }

    /**
     * Takes a server address and port, user name, password, pin and a byte buffer, and returns a
     * byte array computed in the native library.
     */
    public native byte[] Wlt2BmpByServer(String serverip, int serverport,
                                         String szuser, String szpass, String pin,
                                         byte[] buf);

    public native void test();

    /**
     * Returns a String built by the native library from the pin, a numeric type, zjh, a folder
     * path, a URL and a log level.
     */
    public native String getIDData(String pin, int ptype,
                                   String zjh, String authfolder,
                                   String url, String logLevel);

    /**
     * Maps a code to a name by switch: 0x01 through 0x38 give the listed groups in order, and 0x61
     * and 0x62 give the two extra categories. Any other value, such as 0 or 0x39, yields the empty
     * string rather than null, so callers cannot tell an unknown code from a missing one.
     */
    public static String decodeNation(int num) {
        String ethic = "";
        switch (num) {
            case 0x01:
                ethic = "汉";
                break;

            case 0x02:
                ethic = "蒙古";
                break;
            case 0x03:
                ethic = "回";
                break;
            case 0x04:
                ethic = "藏";
                break;
            case 0x05:
                ethic = "维吾尔";
                break;
            case 0x06:
                ethic = "苗";
                break;
            case 0x07:
                ethic = "彝";
                break;
            case 0x08:
                ethic = "壮";
                break;
            case 0x09:
                ethic = "布依";
                break;
            case 0x0a:
                ethic = "朝鲜";
                break;
            case 0x0b:
                ethic = "满";
                break;
            case 0x0c:
                ethic = "侗";
                break;
            case 0x0d:
                ethic = "瑶";
                break;
            case 0x0e:
                ethic = "白";
                break;
            case 0x0f:
                ethic = "土家";
                break;
            case 0x10:
                ethic = "哈尼";
                break;
            case 0x11:
                ethic = "哈萨克";
                break;
            case 0x12:
                ethic = "傣";
                break;
            case 0x13:
                ethic = "黎";
                break;
            case 0x14:
                ethic = "傈僳";
                break;
            case 0x15:
                ethic = "佤";
                break;
            case 0x16:
                ethic = "畲";
                break;
            case 0x17:
                ethic = "高山";
                break;
            case 0x18:
                ethic = "拉祜";
                break;
            case 0x19:
                ethic = "水";
                break;
            case 0x1a:
                ethic = "东乡";
                break;
            case 0x1b:
                ethic = "纳西";
                break;
            case 0x1c:
                ethic = "景颇";
                break;
            case 0x1d:
                ethic = "柯尔克孜";
                break;
            case 0x1e:
                ethic = "土";
                break;
            case 0x1f:
                ethic = "达斡尔";
                break;
            case 0x20:
                ethic = "仫佬";
                break;
            case 0x21:
                ethic = "羌";
                break;
            case 0x22:
                ethic = "布朗";
                break;
            case 0x23:
                ethic = "撒拉";
                break;
            case 0x24:
                ethic = "毛南";
                break;
            case 0x25:
                ethic = "仡佬";
                break;
            case 0x26:
                ethic = "锡伯";
                break;
            case 0x27:
                ethic = "阿昌";
                break;
            case 0x28:
                ethic = "普米";
                break;
            case 0x29:
                ethic = "塔吉克";
                break;
            case 0x2A:
                ethic = "怒";
                break;
            case 0x2B:
                ethic = "乌孜别克";
                break;
            case 0x2C:
                ethic = "俄罗斯";
                break;
            case 0x2D:
                ethic = "鄂温克";
                break;
            case 0x2E:
                ethic = "德昂";
                break;
            case 0x2F:
                ethic = "保安";
                break;
            case 0x30:
                ethic = "裕固";
                break;
            case 0x31:
                ethic = "京";
                break;
            case 0x32:
                ethic = "塔塔尔";
                break;
            case 0x33:
                ethic = "独龙";
                break;
            case 0x34:
                ethic = "鄂伦春";
                break;
            case 0x35:
                ethic = "赫哲";
                break;
            case 0x36:
                ethic = "门巴";
                break;
            case 0x37:
                ethic = "珞巴";
                break;
            case 0x38:
                ethic = "基诺";
                break;
            // Codes 0x39 through 0x60 have no case and fall through to default.
            case 0x61:
                ethic = "其他";
                break;
            case 0x62:
                ethic = "外国血统中国籍人士";
                break;
            default:
                break;
        }
        return ethic;
    }

    /**
     * Supplied by the caller; Connecter only forwards to it and adds no checks of its own on
     * commands or replies.
     */
    public interface ApduCallback {

        /**
         * 发送APDU指令
         *
         * @param cmd 指令
         */
        byte[] transmit(byte[] cmd);

        /**
         * Whatever this returns, including null, is passed straight back by GetIDBuffer.
         */
        byte[] readIdBuffer();
    }
}
