package com.android.socket;

import android.content.Context;
import android.util.Log;

import com.bravorio.version.VersionManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import pushsocket.LoginChecker;
import pushsocket.NetworkManager;
import pushsocket.SocketCallback;
import pushsocket.SocketMessage;

/**
 * The TCP connection of ZMSocketClient to the push server. Host and port come from the system
 * properties push.host (default the backend host, CommonData.BACKEND_HOST) and push.port (default 8766), or from
 * ZMSocketClient.connect. Messages are lines of JSON (see SocketMessage); every line received is
 * handed to the callbacks kept by LoginChecker.
 */
public class PushSocket {
    private static final String TAG = "PushSocket";
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    public volatile String host = System.getProperty("push.host", com.galtenor.kxqp.util.CommonData.BACKEND_HOST);
    public volatile int port = Integer.getInteger("push.port", 8766);

    private Socket socket;
    private OutputStream out;
    private boolean connecting;

    /** Connects in the background when not connected, then sends the app's current state. */
    public void refresh(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> {
            if (ensureConnected()) {
                send(statusMessage(app));
            }
        }, "push-socket-refresh").start();
    }

    /** Sends msg if connected; false when not connected or the write fails. */
    public synchronized boolean send(SocketMessage msg) {
        if (msg == null || out == null) {
            return false;
        }
        try {
            out.write((msg.toLine() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "send: " + e);
            close();
            return false;
        }
    }

    private boolean ensureConnected() {
        Socket s;
        synchronized (this) {
            if (socket != null && socket.isConnected() && !socket.isClosed()) {
                return true;
            }
            if (connecting || !NetworkManager.isConnected()) {
                return false;
            }
            connecting = true;
        }
        try {
            s = new Socket();
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            synchronized (this) {
                socket = s;
                out = s.getOutputStream();
            }
        } catch (Exception e) {
            Log.d(TAG, "connect " + host + ":" + port + ": " + e);
            return false;
        } finally {
            synchronized (this) {
                connecting = false;
            }
        }
        notifyConnection(true);
        final Socket reading = s;
        new Thread(() -> readLoop(reading), "push-socket-read").start();
        return true;
    }

    private void readLoop(Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                for (SocketCallback callback : LoginChecker.getCallbacks()) {
                    callback.onMessage(line);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "read: " + e);
        }
        synchronized (this) {
            if (socket == s) {
                close();
            }
        }
    }

    private synchronized void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
            notifyConnection(false);
        }
    }

    private void notifyConnection(boolean connected) {
        for (SocketCallback callback : LoginChecker.getCallbacks()) {
            callback.onConnectionChanged(connected);
        }
    }

    private static SocketMessage statusMessage(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("pkg", context.getPackageName());
            String userId = VersionManager.getInstance().getUserId();
            data.put("user_id", userId == null ? "" : userId);
            data.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SocketMessage("status", data);
    }
}
