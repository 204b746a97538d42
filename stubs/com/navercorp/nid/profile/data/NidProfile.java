// Stand-in for the Naver login SDK's profile (com.navercorp.nid:oauth, not on Maven Central).
package com.navercorp.nid.profile.data;

public class NidProfile {
    private final String id;

    public NidProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
