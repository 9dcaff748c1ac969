package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One named request to the server. Its class's simple name is the interface name that
 * NativeServiceBinder calls; the parameters are kept as serializable values so that the request
 * itself can travel in Bundles and Intents. The header map travels under "hesders" or "headers".
 */
public class NativeRequest implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int mReq_Id;
    protected HashMap<String, Serializable> params = new HashMap<String, Serializable>();

    public void setmReq_Id(int reqId) {
        mReq_Id = reqId;
    }

    /**
     * Keeps the bundle's serializable values; a null bundle sends no parameters.
     */
    public void setRequestParams(Bundle bundle) {
        params = new HashMap<String, Serializable>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof Serializable) {
                    params.put(key, (Serializable) value);
                }
            }
        }
    }

    /**
     * Text parameters, sent as the request's form; header maps and objects are left out.
     */
    public Map<String, String> getFormParams() {
        Map<String, String> form = new HashMap<String, String>();
        for (Map.Entry<String, Serializable> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                form.put(entry.getKey(), String.valueOf(value));
            }
        }
        return form;
    }

    public Map getHeaders() {
        Object headers = params.get("hesders");
        if (headers == null) {
            headers = params.get("headers");
        }
        return headers instanceof Map ? (Map) headers : new HashMap();
    }

    public String getInterfaceName() {
        return getClass().getSimpleName();
    }

    /**
     * Appended to the cache file name; null keeps one cache file per request name.
     */
    public String getCustomSuffix() {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        NativeRequest copy = (NativeRequest) super.clone();
        copy.params = new HashMap<String, Serializable>(params);
        return copy;
    }
}
