/*
 * Base for async results: subclasses handle a success payload or an error, optionally tagged with
 * a key.
 */
package com.tortara.games.NwAndroidPlugin;

public abstract class NwCallback {
    private String cbKey;

    public abstract void onSuccess(String data);
    public abstract void onError(String msg);

    public String getCbKey() {
        return cbKey;
    }

    public void setCbKey(String key) {
        this.cbKey = key;
    }
}
