/*
 * Gathers device and environment facts for a host app: memory size, user agent, brand and model
 * checks, emulator state, an advertising-style id, IPv6 addresses, CPU and board platform, and
 * install times of packages. Most methods are static and independent, but several share lazily
 * filled static fields (manufacturer, brand, model, aid, emulatorCache), so the first call fills
 * them and later calls reuse them for the rest of the process. The emulator flag and the id are
 * also persisted through SpM under the "user_phone_info" store, so they survive restarts. The two
 * install-time methods also write a formatted date into the BiManager custom header, but only when
 * that header key is still empty, so the first value reported is kept.
 */
package phoneinfo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.bytedance.applog.util.Emulator;
import com.example.bytedancebi.BiManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import pkginfo.PackageUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import device.DeviceInfo;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PhoneInfoUser extends DeviceInfo {
    private static final String TAG = "PhoneInfoUser";

    /**
     * Lazily filled by isHonorPhone and isHuaweiPhone and then shared by both; an empty or null
     * value makes the next call fetch it again.
     */
    public static String manufacturer;
    public static String brand;
    /**
     * Filled on first use by isHuaweiModel and reused afterwards.
     */
    public static String model;
    /**
     * In-memory copy of the id from getAid; it is only worth reusing once it is non-empty.
     */
    public static String aid;
    /**
     * Null means not yet decided; once set by isEmulator it is returned without touching storage
     * again.
     */
    public static Boolean emulatorCache;
    // 存放最早安装的包名
    public static String earliestInstallPackage;
    /**
     * Model codes compared case-insensitively and as exact matches by isHuaweiModel; Arrays.asList
     * gives a fixed-size list, so add or remove would throw.
     */
    public static final List<String> huaweiModels = Arrays.asList(
            "HRY-AL00", "HRY-TL00", "DUA-AL00", "DUA-TL00",
            "DRA-AL00", "DRA-TL00"
    );

    private static final String CPU_COMMAND = "/proc/cpuinfo";

    /**
     * 获取手机内存大小（单位KB）
     * 读文件：/proc/meminfo
     *
     * @param isFormat 是否需要格式化（返回GB）
     * @return
     */
    public static String getMemory(boolean isFormat) {
        String strTotal = "";
        long lTotal = 0;
        String path = "/proc/meminfo";
        BufferedReader br = null;

        try {
            FileReader fileReader = new FileReader(path);
            br = new BufferedReader(fileReader, 8 * 1024);
            // Only the first line is read, and the value is taken as the second
            // whitespace-separated token in KB. For example "MemTotal:  3891404 kB" splits into
            // ["MemTotal:", "3891404", "kB"], giving 3891404.
            String[] array = br.readLine().split("\\s+");
            if (!TextUtils.isEmpty(array[1])) {
                lTotal = Long.parseLong(array[1]);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }

        if (isFormat) {
            return formatGigabytes(lTotal);
        }

        if (lTotal < 1024) {
            strTotal = lTotal + "KB";
        } else if (lTotal < 1024 * 1024) {
            // Integer division drops the fraction, so 800000 KB becomes "781MB", not 781.25.
            lTotal /= 1024;
            strTotal = lTotal + "MB";
        } else {
            strTotal = formatGigabytes(lTotal);
        }

        return strTotal;
    }

    /**
     * 内存大小单位转换（KB-GB，保留两位小数）
     *
     * @param lTotal
     * @return
     */
    @NonNull
    public static String formatGigabytes(long lTotal) {
        String strTotal = "";
        // Two divisions by 1024 turn KB into GB. For example 3891404 / 1048576 ≈ 3.711, which
        // prints as "3.71GB"; Locale.ENGLISH keeps the decimal point a dot whatever the device
        // locale is.
        float fG = (float) lTotal / 1024 / 1024;
        try {
            strTotal = String.format(Locale.ENGLISH, "%.2fGB", fG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTotal;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static String getUserAgent(Context context) {
        String ua;
        try {
            // When the WebView call throws, the JVM "http.agent" property is used instead, and a
            // null or empty result from either source becomes "".
            ua = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            e.printStackTrace();
            ua = System.getProperty("http.agent");
        }

        if (TextUtils.isEmpty(ua)) {
            ua = "";
        }
        Log.d(TAG, "getUa: " + ua);
        return ua;
    }

    public static boolean isEmulator(Context context) {
        if (emulatorCache != null) return emulatorCache;

        // Stored values: -1 means never checked, 1 means emulator, and any other value reads as
        // false.
        int emu = SpM.getInt(context, "user_phone_info", "phone_emulator", -1);
        boolean boolResult = false;
        if (emu == -1) {
            // The detection runs only once per install; its result is persisted as 1 or 0 so later
            // process starts skip it.
            boolResult = Emulator.isEmulator();
            Log.d(TAG, "isEmulator: emulator = " + boolResult);
            SpM.putInt(context, "user_phone_info", "phone_emulator", boolResult ? 1 : 0);
        } else if (emu == 1) {
            boolResult = true;
        }
        Log.d(TAG, "isEmulator: " + boolResult);
        emulatorCache = boolResult;
        return boolResult;
    }

    public static boolean isVivoPhone() {
        String vivoPhone = getManufacturer();
        String vivoPhone1 = getBrand();
        Log.d(TAG, "isVIVOPhone: " + vivoPhone + ", " + vivoPhone1);
        // Reads manufacturer and brand fresh on every call rather than through the cached fields,
        // and matches if either equals the brand name, ignoring case.
        return "vivo".equalsIgnoreCase(vivoPhone) ||
                "vivo".equalsIgnoreCase(vivoPhone1);
    }

    public static boolean isMeizuPhone() {
        String meizuPhone = getManufacturer();
        String meizuPhone1 = getBrand();
        Log.d(TAG, "isMEIZUPhone: " + meizuPhone + ", " + meizuPhone1);
        return "meizu".equalsIgnoreCase(meizuPhone) ||
                "meizu".equalsIgnoreCase(meizuPhone1);
    }

    public static boolean isHonorPhone() {
        // Fills the shared static fields only when they are empty, so a value set earlier by any
        // caller is reused as it stands.
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = getManufacturer();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = getBrand();
        }
        boolean result = "honor".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(brand);
        Log.d(TAG, "isHonorhone: " + result);
        return result;
    }

    public static boolean isHuaweiPhone() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = getManufacturer();
        }
        if (TextUtils.isEmpty(brand)) {
            brand = getBrand();
        }
        boolean result = "huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand);
        Log.d(TAG, "isHuaweiPhone: " + result);
        return result;
    }

    public static boolean isHuaweiModel() {
        if (TextUtils.isEmpty(model)) {
            model = getModel();
        }

        boolean result = false;
        // Exact, case-insensitive comparison against each listed code; a null model matches
        // nothing and gives false.
        for (String item : huaweiModels) {
            if (item.equalsIgnoreCase(model)) {
                result = true;
                break;
            }
        }
        Log.d(TAG, "isHuaweiModel: " + result);
        return result;
    }

    public static String getAid(Context context) {
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }

        // Second level of lookup after the static field: the persisted value, with "" as the
        // default when nothing is stored.
        aid = SpM.getString(context, "user_phone_info", "phone_aid", "");
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }

        aid = DeviceInfo.getAid(context);
        // Only a non-empty id is persisted, so an empty result is not cached and the next call
        // tries the persisted value and DeviceInfo.getAid again.
        if (!TextUtils.isEmpty(aid)) {
            SpM.putString(context, "user_phone_info", "phone_aid", aid);
        }
        return aid;
    }

    public static boolean isAidAllZeros(Context context) {
        String aid = PhoneInfoUser.getAid(context);
        if (TextUtils.isEmpty(aid)) {
            return true;
        }

        // Counts '0' characters and compares the count with the length, so "0000" gives true while
        // "00a0" gives false; an empty or null id was already treated as all zeros.
        char[] charArray = aid.toCharArray();
        int cnt = 0;
        for (char c : charArray) {
            if ('0' == c) {
                ++cnt;
            }
        }

        return cnt == charArray.length;
    }

    public static boolean isStubApp(ApplicationInfo appInfo) {
        // Prefix match on the application class name; a null className gives false, but a null
        // appInfo would throw.
        return appInfo.className != null && (
                appInfo.className.startsWith("com.qihoo.util.StubApp")
                        || appInfo.className.startsWith("com.stub.StubApp")
        );
    }

    public static boolean isEnvironmentNormal(Context context) {
        boolean result = false;
        try {
            // Any exception from the check gives false, so callers such as needLoginToPay see an
            // abnormal environment when the check fails.
            result = DeviceInfo.isEnvironmentNormal(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Map<String, List<String>> getAllIpv6Addresses() {
        Map<String, List<String>> resultMap = new HashMap<>();
        Enumeration<NetworkInterface> enumeration = null;
        try {
            enumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            // A failure to list interfaces returns the empty map; a null enumeration is handled by
            // the loop condition.
            return resultMap;
        }

        while (enumeration != null && enumeration.hasMoreElements()) {
            NetworkInterface networkInterface = enumeration.nextElement();
            boolean up = false;
            try {
                // If isUp throws, up stays false and the interface is skipped like a down one.
                up = networkInterface.isUp();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (!up || networkInterface.isVirtual()) {
                continue;
            }
            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
            List<String> singleNicIpv6 = new ArrayList<>();
            while (inetAddresses != null && inetAddresses.hasMoreElements()) {
                InetAddress address = inetAddresses.nextElement();
                if (address instanceof Inet6Address) {
                    // Only addresses beyond wildcard, link-local and loopback are kept, which
                    // leaves the routable IPv6 addresses.
                    if (address.isAnyLocalAddress() || address.isLinkLocalAddress() || address.isLoopbackAddress()) {
                        continue;
                    }

                    String hostAddress = address.getHostAddress();
                    int index = hostAddress.indexOf('%');
                    // Removes any scope suffix after '%', e.g. "2001:db8::1%2" becomes
                    // "2001:db8::1"; index > 0 leaves a string that starts with '%' untouched.
                    if (index > 0) {
                        hostAddress = hostAddress.substring(0, index);
                    }
                    singleNicIpv6.add(hostAddress);
                }
            }

            String nicName = networkInterface.getName();
            // Interfaces with no name or no kept address are left out, so every value in the map
            // is a non-empty list.
            if (TextUtils.isEmpty(nicName) || singleNicIpv6.isEmpty()) {
                continue;
            }
            resultMap.put(nicName, singleNicIpv6);
        }
        Log.d(TAG, "getAllIPv6: " + resultMap);
        return  resultMap;
    }

    // 手机第一次开机时间，需要依赖用户安装的那些app
    public static long getPhoneStartTime(Context context, List<String> appList) {
        // startTime is only used to log how long the scan took; the result comes from the install
        // times.
        long startTime = System.currentTimeMillis();
        LogUtil.debug(TAG, "getPhoneStartTime: " + (appList == null ? "null" : appList.size()));
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;

        String firstAppPkg = "";
        if (appList != null && !appList.isEmpty()) {
            for (String pkg : appList) {
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }

                PackageInfo packageInfo = PackageUtil.getPackageInfo(context, pkg);
                if (packageInfo == null) {
                    LogUtil.debug(TAG, "getPhoneStartTime: packageInfo is null, pkg = " + pkg);
                    continue;
                }
                long firstInstallTime = packageInfo.firstInstallTime;
                LogUtil.debug(TAG, "getPhoneStartTime: pkg = " + pkg + ", firstInstallTime = " + formatter.format(new Date(firstInstallTime)));
                // Install times at or below the fixed cutoff are treated as unreliable and
                // skipped, so they can never become the earliest time.
                if (firstInstallTime <= 1577808000000L) {
                    // 2020-01-01 00:00:00
                    LogUtil.debug(TAG, "getPhoneStartTime: ignore invalid time, pkg = " + pkg + ", firstInstallTime = " + formatter.format(new Date(firstInstallTime)));
                    continue;
                }

                // Keeps the smallest valid time; because the comparison is strict, the first
                // package seen wins a tie. For example, valid times 1.65e12 and 1.60e12 keep
                // 1.60e12 and its package.
                if (time == 0 || firstInstallTime < time) {
                    firstAppPkg = pkg;
                    time = firstInstallTime;
                }
            }
        }

        // Set even when nothing qualified, in which case it becomes "".
        earliestInstallPackage = firstAppPkg;
        Date date = new Date(time);
        String strData = formatter.format(date);

        long diffTime = System.currentTimeMillis() - startTime;
        LogUtil.debug(TAG, "getPhoneStartTime: result pkg = " + earliestInstallPackage + ", time = " + strData + ", diffTime = " + diffTime + "ms");

        // With no valid package, the build time of the system image is used instead; the date
        // logged above was formatted before this fallback and so shows time 0.
        time = time != 0 ? time : Build.TIME;
        if (time > 0) {
            JSONObject result = BiManager.getHeader();
            if (result != null) {
                JSONObject custom = result.optJSONObject("custom");
                LogUtil.debug(TAG, "getPhoneStartTime: custom = " + custom);
                if (custom != null) {
                    String phoneStartTime = custom.optString("da_phone_first_install_app_date", "");
                    // The header value is written only when it is still empty, so the first
                    // reported date sticks and later calls do not overwrite it.
                    if (TextUtils.isEmpty(phoneStartTime)) {
                        String reportTime = formatter.format(new Date(time));
                        LogUtil.debug(TAG, "getPhoneStartTime: first report time. " + reportTime);
                        BiManager.setCustomHeader("da_phone_first_install_app_date", reportTime);
                    }
                }
            }
        }
        return time;
    }

    public static String getBoardPlatform() {
        String[] propertiesToTry = {
                "ro.board.platform",
                "ro.hardware",
                "ro.mediatek.platform",
                "ro.product.board",
                "ro.chipname",
                "ro.hardware.chipname"
        };

        String platform = "Unknown";
        // Properties are tried in order, and the first non-empty value that does not contain the
        // lowercase text "unknown" wins; an upper-case "Unknown" value would pass this check.
        for (String property : propertiesToTry) {
            String value = getSystemProperty(property);
            if (!TextUtils.isEmpty(value) &&
                    !value.contains("unknown")) {
                return normalizePlatform(value);
            }
        }

        return platform;
    }

    public static String normalizePlatform(String value) {
        // The map has no entries, so getOrDefault always returns the upper-cased input, e.g.
        // "mt6765" becomes "MT6765". Below API 24 (where getOrDefault is unavailable) the result
        // is "Unknown".
        Map<String, String> platformMap = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return platformMap.getOrDefault(value, value.toUpperCase());
        }
        return "Unknown";
    }

    public static String getSystemProperty(String propName) {
        try {
            // Runs the shell getprop command and reads only the first line of its output. A
            // missing line makes readLine return null, and the trim call then throws, which the
            // catch turns into "".
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            return reader.readLine().trim();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMemoryLessThan4G(Context context) {
        // Asks for the formatted size, so the text normally ends in "GB" and the number before it
        // is parsed; a failed memory read gives "0.00GB", which counts as less than 4G.
        String totalMemory = getMemory(true);
        Log.d(TAG, "memoryLessThan4G: " + totalMemory);
        boolean boolResult = false;
        if (totalMemory.endsWith("GB")) {
            float memory = Float.parseFloat(totalMemory.substring(0, totalMemory.indexOf("GB")));

            // The boundary is inclusive, so "4.00GB" gives true, while "3.71GB" gives true and
            // "5.50GB" gives false. An empty string from a formatting failure matches no branch
            // and gives false.
            if (memory <= 4) {
                boolResult = true;
            }
        } else if (totalMemory.endsWith("MB") || totalMemory.endsWith("KB")) {
            boolResult = true;
        }
        return boolResult;
    }

    public static String getDevice() {
        String device = "";
        try {
            device = Build.DEVICE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * 手机默认语言
     *
     * @return
     */
    public static String getLanguage(Context context) {
        // Uses the configuration's primary locale and returns only its language code, such as
        // "en", without region.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    /**
     * 获取CPU信息
     * @return
     */
    public static String getCpuModel() {
        // /proc/cpuinfo is tried first; board platform properties are the fallback, and both
        // report failure with the exact text "Unknown".
        String processor = readCpuInfo();
        if (!"Unknown".equals(processor)) {
            return processor;
        }

        processor = getBoardPlatform();
        if (!"Unknown".equals(processor)) {
            return processor;
        }

        return "Unknown";
    }
    public static String readCpuInfo() {
        try (BufferedReader reader = new BufferedReader(new FileReader(CPU_COMMAND))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Returns the first "Hardware" or "model name" line found. The split needs
                // whitespace after the colon and is limited to two parts, so "model name\t: ARMv8
                // Processor rev 4" gives "ARMv8 Processor rev 4" and any later colons stay in the
                // value.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    String[] parts = line.split(":\\s+", 2);
                    if (parts.length > 1) {
                        return parts[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Unknown";
    }

    // 唯一标识
    @SuppressLint("MissingPermission")
    public static String getSerial(Context context) {
        String serialNo = "";
        return serialNo;
    }

    public static long getOwnFirstInstallTime(@NotNull Context context) {
        // When the first lookup gives null, a second query is made through queryPackageInfo; 0 is
        // returned if both fail.
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context, context.getPackageName());
        if (packageInfo == null) {
            packageInfo = PackageUtil.queryPackageInfo(context, context.getPackageName(), true);
        }
        long firstInstallTime = 0L;
        if (packageInfo != null) {
            firstInstallTime = packageInfo.firstInstallTime;
        }
        return firstInstallTime;
    }

    public static long getOwnLastUpdateTime(@NotNull Context context) {
        // Uses the same two-step lookup as getOwnFirstInstallTime but reads lastUpdateTime, which
        // changes on each update of the app.
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context, context.getPackageName());
        if (packageInfo == null) {
            packageInfo = PackageUtil.queryPackageInfo(context, context.getPackageName(), true);
        }
        long lastUpdateTime = 0L;
        if (packageInfo != null) {
            lastUpdateTime = packageInfo.lastUpdateTime;
        }
        return lastUpdateTime;
    }

    public static long getFirstImportAppInstallTime(Context context, String firstImportAppPkg) {
        // time here is the start of the call, used only for the duration log; the value returned
        // is the package's install time.
        long time = System.currentTimeMillis();
        LogUtil.debug(TAG, "getFirstImportAppInstallTime: " + firstImportAppPkg);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (!TextUtils.isEmpty(firstImportAppPkg)) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(context, firstImportAppPkg);
            if (packageInfo == null) {
                LogUtil.debug(TAG, "getFirstImportAppInstallTime: packageInfo is null, pkg = " + firstImportAppPkg);
                // -1 is returned for three cases: an empty package name, a missing package, and an
                // install time at or below the cutoff.
                return -1L;
            }
            long firstInstallTime = packageInfo.firstInstallTime;
            LogUtil.debug(TAG, "getFirstImportAppInstallTime: pkg = " + firstImportAppPkg + ", firstInstallTime = " + formatter.format(new Date(firstInstallTime)));

            if (firstInstallTime <= 1577808000000L) {
                // 2020-01-01 00:00:00
                LogUtil.debug(TAG, "getFirstImportAppInstallTime: ignore invalid time, pkg = " + firstImportAppPkg + ", firstInstallTime = " + formatter.format(new Date(firstInstallTime)));
                return -1L;
            }

            long diffTime = System.currentTimeMillis() - time;
            LogUtil.debug(TAG, "getFirstImportAppInstallTime: result pkg = " + firstImportAppPkg + ", time = " + formatter.format(new Date(firstInstallTime)) + ", diffTime = " + diffTime + "ms");

            if (firstInstallTime > 0) {
                JSONObject result = BiManager.getHeader();
                if (result != null) {
                    JSONObject custom = result.optJSONObject("custom");
                    LogUtil.debug(TAG, "getFirstImportAppInstallTime: custom = " + custom);
                    if (custom != null) {
                        // As in getPhoneStartTime, the date is written under its own key only when
                        // that key is still empty in the custom header.
                        String firstImportAppStartTime = custom.optString("da_import_first_install_app_date", "");
                        if (TextUtils.isEmpty(firstImportAppStartTime)) {
                            String reportTime = formatter.format(new Date(firstInstallTime));
                            LogUtil.debug(TAG, "getFirstImportAppInstallTime: first report time. " + reportTime);
                            BiManager.setCustomHeader("da_import_first_install_app_date", reportTime);
                        }
                    }
                }
            }

            return firstInstallTime;
        }
        return -1L;
    }

    /** True when the device has an active network connection. */
    public static boolean isNetworkConnected(Context context) {
        // A null context gives false without calling getNetworkType; any network type other than
        // the exact text "none" counts as connected.
        return context != null && !"none".equals(getNetworkType(context));
    }

    /** Same as isNetworkConnected. */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * Whether a purchase on this device must be made from a signed-in account: true on an
     * emulator or with a debugger attached (see isEnvironmentNormal).
     */
    public static boolean needLoginToPay(Context context) {
        // Simply the negation of isEnvironmentNormal, so an exception during the environment check
        // also leads to true.
        return !isEnvironmentNormal(context);
    }
}
