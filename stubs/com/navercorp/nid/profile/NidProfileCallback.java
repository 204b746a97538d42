// Stand-in for the Naver login SDK's profile callback (com.navercorp.nid:oauth, not on Maven Central).
package com.navercorp.nid.profile;

public interface NidProfileCallback<T> {
    void onSuccess(T result);

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
