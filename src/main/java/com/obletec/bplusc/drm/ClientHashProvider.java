package com.obletec.bplusc.drm;

import android.content.Context;

import com.obletec.bplusc.content.callback.ErrorCallback;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.util.ErrorMessages;

import java.security.MessageDigest;

/**
 * The client's hash that the login and the DRM requests carry: the digest of this app's package,
 * version and device, so a new version (refresh) gets a new one. Digests are lower-case hex
 * text, as bytes.
 */
public class ClientHashProvider {
    private static ClientHashProvider instance;

    private final Context context;
    private byte[] clientHash;

    private ClientHashProvider(Context context) {
        this.context = context;
    }

    public static synchronized ClientHashProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ClientHashProvider(context.getApplicationContext());
        }
        return instance;
    }

    public static ClientHashProvider getInstance() {
        return getInstance(FileUtils.getContext());
    }

    public byte[] hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().getBytes("US-ASCII");
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized byte[] getHash() {
        if (clientHash == null) {
            refresh();
        }
        return clientHash;
    }

    /**
     * Computes the hash anew, as after an upgrade.
     */
    public synchronized void refresh() {
        clientHash = hash((context.getPackageName() + ErrorMessages.getVersionName()
                + ErrorMessages.getDeviceId()).getBytes());
    }

    /**
     * Makes sure the hash exists; a failure is told to the callback with code 1.
     */
    public void register(ErrorCallback callback) {
        if (getHash() == null && callback != null) {
            callback.onError(1);
        }
    }
}
