// Stand-in for the ONE store IAP SDK v16 (com.skplanet.dodo), which Maven Central does not serve.
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content == null ? 0 : content.length();
    }

    public String getContentToString() {
        return content;
    }
}
