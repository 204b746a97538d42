package standin.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * The device's Google Play services, which Robolectric has not, as far as the ad SDK asks them:
 * the advertising id (one random id for the device, ad tracking not limited). A Robolectric shadow
 * of the Play services client, for the start and the tests (robolectric.properties names it).
 */
@Implements(AdvertisingIdClient.class)
public class PlayServicesAdId {
    public static final String AD_ID = UUID.randomUUID().toString();

    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(AD_ID, false);
    }
}
