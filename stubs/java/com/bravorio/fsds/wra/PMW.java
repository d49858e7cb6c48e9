// Stand-in for the virtual-app engine's package manager (a host program that is not rebuilt): it
// keeps the apps added to each space uid in a file of the app's files dir, and "starts" a clone by
// handing the real app's launch intent to Android. Running state is what was started through it.
package com.bravorio.fsds.wra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PMW {
    private static final String TAG = "PMW";
    private static final String FILE = "vspace/packages.json";

    /** Calls from the engine back into the app. */
    public interface Callback {
        void recordStatus(Context context, int chId, String from);

        boolean verifySignature(PackageInfo info, String from);

        boolean isPackageAllowed(Context context, String packageName, int chId);
    }

    /** Versions the engine asks the app for. */
    public interface VersionCallback {
        int getFirstApkVersion();

        int getVmVersion();
    }

    private static PMW instance;
    private static Callback callback;

    private Context context;
    /** Added packages per space uid, in the order they were added. */
    private final TreeMap<Integer, Set<String>> spaces = new TreeMap<>();
    /** Started packages per space uid. */
    private final Map<Integer, Set<String>> running = new HashMap<>();

    public static synchronized PMW getInstance() {
        if (instance == null) {
            instance = new PMW();
        }
        instance.ensureContext(null);
        return instance;
    }

    /** Binds the stand-in to the app; the first call loads the stored spaces. */
    public static synchronized PMW getInstance(Context context) {
        PMW pmw = getInstance();
        pmw.ensureContext(context);
        return pmw;
    }

    public static void registerCallback(Callback cb) {
        callback = cb;
    }

    private synchronized void ensureContext(Context given) {
        if (context != null) {
            return;
        }
        Context c = given;
        if (c == null) {
            try {
                c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                c = null;
            }
        }
        if (c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
            load();
        }
    }

    private File file() {
        return new File(context.getFilesDir(), FILE);
    }

    private void load() {
        spaces.clear();
        File f = file();
        if (!f.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
            JSONArray names = json.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.getString(i);
                JSONArray pkgs = json.getJSONArray(key);
                Set<String> set = new LinkedHashSet<>();
                for (int j = 0; j < pkgs.length(); j++) {
                    set.add(pkgs.getString(j));
                }
                spaces.put(Integer.parseInt(key), set);
            }
        } catch (Exception e) {
            Log.e(TAG, "load: " + e.getMessage());
        }
    }

    private void save() {
        if (context == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<Integer, Set<String>> e : spaces.entrySet()) {
                json.put(String.valueOf(e.getKey()), new JSONArray(e.getValue()));
            }
            File f = file();
            f.getParentFile().mkdirs();
            File tmp = new File(f.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            tmp.renameTo(f);
        } catch (Exception e) {
            Log.e(TAG, "save: " + e.getMessage());
        }
    }

    /** The engine runs inside the app in this stand-in, so it is connected once it has a context. */
    public boolean isConnected() {
        return context != null;
    }

    // ---------------- spaces ----------------

    /** Adds the package (installed on the device) to space uid. */
    public synchronized boolean installPackage(int uid, String pkg) {
        if (context == null || realPackageInfo(pkg, 0) == null) {
            return false;
        }
        Set<String> set = spaces.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            spaces.put(uid, set);
        }
        set.add(pkg);
        save();
        return true;
    }

    public synchronized boolean uninstallPackage(int uid, String pkg) {
        Set<String> set = spaces.get(uid);
        boolean removed = set != null && set.remove(pkg);
        if (set != null && set.isEmpty()) {
            spaces.remove(uid);
        }
        stopApp(uid, pkg);
        if (removed) {
            save();
        }
        return removed;
    }

    public synchronized boolean isInstalled(int uid, String pkg) {
        Set<String> set = spaces.get(uid);
        return set != null && set.contains(pkg);
    }

    public synchronized List<String> getInstalledPackages(int uid) {
        Set<String> set = spaces.get(uid);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    /** The space uids that hold at least one package. */
    public synchronized Iterable<Integer> getUserIds() {
        return new ArrayList<>(spaces.keySet());
    }

    private PackageInfo realPackageInfo(String pkg, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public PackageInfo getPackageInfo(int uid, String pkg, int flags) {
        return isInstalled(uid, pkg) ? realPackageInfo(pkg, flags) : null;
    }

    public PackageInfo getPackageInfo(String pkg, int flags) {
        return getPackageInfo(0, pkg, flags);
    }

    public ApplicationInfo getApplicationInfo(int uid, String pkg, int flags) {
        PackageInfo info = getPackageInfo(uid, pkg, flags);
        return info == null ? null : info.applicationInfo;
    }

    public ApplicationInfo getApplicationInfo(String pkg, int flags) {
        return getApplicationInfo(0, pkg, flags);
    }

    /** Path of the apk the clone runs from, or null when it is not in the space. */
    public String getPackagePath(int uid, String pkg, int flags) {
        ApplicationInfo info = getApplicationInfo(uid, pkg, flags);
        return info == null ? null : info.sourceDir;
    }

    /** The packages of space uid (or just pkg when given) whose app is no longer on the device. */
    public synchronized List<String> getUnavailablePackages(int uid, String pkg) {
        List<String> result = new ArrayList<>();
        for (String p : getInstalledPackages(uid)) {
            if ((pkg == null || pkg.equals(p)) && realPackageInfo(p, 0) == null) {
                result.add(p);
            }
        }
        return result;
    }

    // ---------------- running ----------------

    /** Starts the clone: the app's own launch intent is handed to Android. */
    public boolean startApp(Context from, int uid, String pkg) {
        if (!isInstalled(uid, pkg)) {
            return false;
        }
        Context c = from != null ? from : context;
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        if (!(c instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            c.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "startApp: " + e.getMessage());
            return false;
        }
        synchronized (this) {
            Set<String> set = running.get(uid);
            if (set == null) {
                set = new LinkedHashSet<>();
                running.put(uid, set);
            }
            set.add(pkg);
        }
        return true;
    }

    /**
     * Starts one activity of a clone in space uid: the intent, which names the clone's package, is
     * handed to Android. Returns 0 when it was started, -1 when the package is not in that space
     * or Android could not start it.
     */
    public int startActivity(int uid, Intent intent) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkg == null || !isInstalled(uid, pkg)) {
            return -1;
        }
        Intent start = new Intent(intent);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(start);
        } catch (RuntimeException e) {
            Log.e(TAG, "startActivity: " + e.getMessage());
            return -1;
        }
        synchronized (this) {
            Set<String> set = running.get(uid);
            if (set == null) {
                set = new LinkedHashSet<>();
                running.put(uid, set);
            }
            set.add(pkg);
        }
        return 0;
    }

    public synchronized boolean isAppRunning(int uid, String pkg) {
        Set<String> set = running.get(uid);
        return set != null && set.contains(pkg);
    }

    /** The started clones of space uid, keyed by an index, each with "pkg" and "pss" (kB, 0 when unknown). */
    public synchronized SparseArray<HashMap<String, Object>> getRunningApps(int uid) {
        SparseArray<HashMap<String, Object>> result = new SparseArray<>();
        Set<String> set = running.get(uid);
        if (set == null) {
            return result;
        }
        int i = 0;
        for (String pkg : set) {
            HashMap<String, Object> info = new HashMap<>();
            info.put("pkg", pkg);
            info.put("uid", uid);
            info.put("pss", 0L);
            result.put(i++, info);
        }
        return result;
    }

    public SparseArray<HashMap<String, Object>> getRunningProcesses(Integer uid) {
        return getRunningApps(uid);
    }

    public SparseArray<HashMap<String, Object>> getRunningAppMemory(int uid) {
        return getRunningApps(uid);
    }

    public synchronized void stopApp(int uid, String pkg) {
        Set<String> set = running.get(uid);
        if (set != null) {
            set.remove(pkg);
        }
    }

    public void forceStopPackage(Integer uid, String pkg) {
        stopApp(uid, pkg);
    }

    /** Sends the broadcast to each of the packages. */
    public void sendToPackages(Intent intent, ArrayList<String> packages) {
        if (context == null || packages == null) {
            return;
        }
        for (String pkg : packages) {
            Intent copy = new Intent(intent);
            copy.setPackage(pkg);
            context.sendBroadcast(copy);
        }
    }

    /** The stand-in does not lift hidden-API limits: state 0. */
    public int getHiddenApiState() {
        return 0;
    }
}
