/*
 * Static helpers the offerwall screens use to turn reward amounts into Korean-unit text, pick
 * drawable and string resources by name, build and open tracked ad links, load images, and run
 * simple view animations and colored spans. Image loading checks
 * AdvancedOfferwallActivity.imageCache first and decodes a hit at once. A miss tags the view with
 * its url and starts a download task that fills the cache and sets the bitmap later on the main
 * thread. Reward text goes through formatAmount, which the item and sponsorship variants wrap. The
 * class holds no state of its own.
 */
package com.fendabex.adiscope.core.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fendabex.adiscope.core.CoreController;
import com.fendabex.adiscope.core.device.Logger2;
import com.fendabex.adiscope.core.view.ImageRequestInfo;
import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.session.AdiscopeSession;
import com.fendabex.adiscope.util.ResId;
import com.fendabex.adiscope.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public abstract class OfferwallUtils {

    /**
     * Drops leading '0' characters and appends unit only when digits remain, so ("0012","만") gives
     * "12만" and ("0000","만") gives "", letting an all-zero group vanish rather than print as "0만".
     */
    private static String trimLeadingZeros(String s, String unit) {
        int stop = -1;
        int length = s.length();

        for (int i = 0; i < length; i++) {
            if (s.charAt(i) != '0') {
                break;
            } else {
                stop = i;
            }
        }

        // stop is the index of the last leading zero, or -1 when the first character is not '0',
        // so stop + 1 is where the kept text begins.
        String result = s.substring(stop + 1, s.length());

        if (result.length() > 0) {
            result += unit;
        }

        return result;
    }

    // A lower block of four digits can be taken off, unless what is left is a '-' and four digits,
    // which stay one group (-1234 is not split into "-" and "1234").
    private static boolean hasLowerBlock(String strAmount) {
        // "12345" gives true, while "-1234" and "123" give false.
        return strAmount.length() >= 4 && !(strAmount.length() == 5 && strAmount.startsWith("-"));
    }

    // Splits the amount into Korean 4-digit units (만, 억, 조, 경); when isCategory is set,
    // only the largest of 경/조/억 is shown.
    public static String formatAmount(long amount, String unit, boolean isCategory) {
        // Each of the four steps below peels the last four digits into one group; once nothing can
        // be split, the rest becomes that group whole and strAmount empties, so later groups stay
        // empty, and whatever is left after four peels is the 경 group. For 123456789 the groups
        // are 6789, 2345 and 1, giving "1억2345만6789" before the unit.
        String strAmount = amount + "";
        String ones = "";
        String tenThousands = "";
        String hundredMillions = "";
        String trillions = "";

        if (hasLowerBlock(strAmount)) {
            ones = strAmount.substring(strAmount.length() - 4);
            strAmount = strAmount.substring(0, strAmount.length() - 4);
        } else {
            ones = strAmount;
            strAmount = "";
        }
        if (hasLowerBlock(strAmount)) {
            tenThousands = strAmount.substring(strAmount.length() - 4);
            strAmount = strAmount.substring(0, strAmount.length() - 4);
        } else {
            tenThousands = strAmount;
            strAmount = "";
        }
        if (hasLowerBlock(strAmount)) {
            hundredMillions = strAmount.substring(strAmount.length() - 4);
            strAmount = strAmount.substring(0, strAmount.length() - 4);
        } else {
            hundredMillions = strAmount;
            strAmount = "";
        }
        if (hasLowerBlock(strAmount)) {
            trillions = strAmount.substring(strAmount.length() - 4);
            strAmount = strAmount.substring(0, strAmount.length() - 4);
        } else {
            trillions = strAmount;
            strAmount = "";
        }

        // Zero groups disappear here: 100000001 splits into 0001, 0000 and 1 and renders as "1억1".
        String onesText = trimLeadingZeros(ones, "");
        String manText = trimLeadingZeros(tenThousands, "만");
        String eokText = trimLeadingZeros(hundredMillions, "억");
        String joText = trimLeadingZeros(trillions, "조");
        String gyeongText = trimLeadingZeros(strAmount, "경");

        String formattedAmount = gyeongText + joText + eokText + manText + onesText;

        // An amount of 0 leaves ones as "0", which trims to "", so every group is empty and this
        // restores "0".
        if (formattedAmount.length() == 0) {
            formattedAmount = "0";
        }

        // For 123456789, eokText "1억" replaces the whole text; amounts under 1억 keep the full text
        // such as "2345만6789".
        if (isCategory) {
            if (!gyeongText.isEmpty()) {
                formattedAmount = gyeongText;
            } else if (!joText.isEmpty()){
                formattedAmount = joText;
            } else if (!eokText.isEmpty()){
                formattedAmount = eokText;
            }
        }

        // Without this, string concatenation would append "null".
        if (unit == null) {
            unit = "";
        }

        formattedAmount += unit;

        return formattedAmount;
    }

    /**
     * Sponsored items use the sponsorship rules; other items format their own amount and unit; a
     * null item gives "".
     */
    public static String formatReward(OfferwallItem item) {
        if (item != null) {
            if (item.getSponsorshipItem() != null) {
                return formatSponsorshipReward(item.getSponsorshipItem());
            } else {
                return formatAmount(item.getRewardAmount(), item.getRewardUnit(), false);
            }
        }
        return "";
    }

    /**
     * Precedence is the ready-made reward text as is, then prefix plus formatted amount, then the
     * amount alone; TextUtils.isEmpty treats null and "" alike.
     */
    public static String formatSponsorshipReward(SponsorshipItem sp) {
        if (sp != null) {
            String rewardText = "";
            if (!TextUtils.isEmpty(sp.getRewardText())) {
                rewardText = sp.getRewardText();
            } else if (!TextUtils.isEmpty(sp.getPrefixReward())) {
                rewardText = sp.getPrefixReward() + formatAmount(sp.getRewardAmount(), sp.getRewardUnit(), false);
            } else {
                rewardText = formatAmount(sp.getRewardAmount(), sp.getRewardUnit(), false);
            }
            return rewardText;
        }
        return "";
    }

    /**
     * Same prefix rule as formatSponsorshipReward but formats the click reward amount and never
     * uses the ready-made reward text.
     */
    public static String formatClickReward(SponsorshipItem sp) {
        if (sp != null) {
            String rewardText = "";
            if (!TextUtils.isEmpty(sp.getPrefixReward())) {
                rewardText = sp.getPrefixReward() + formatAmount(sp.getClickRewardAmount(), sp.getRewardUnit(), false);
            } else {
                rewardText = formatAmount(sp.getClickRewardAmount(), sp.getRewardUnit(), false);
            }
            return rewardText;
        }
        return "";
    }

    /**
     * CPE and CPI share the install icon; CPA, CPS and their SP_ forms share the event icon; a
     * null, empty or unlisted type returns 0, meaning no icon.
     */
    public static int getItemTypeIcon(Context context, String type) {
        int resource = 0;
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "CPE":
                case "CPI":
                    resource = ResId.getDrawableId(context, "nps_ic_item_type_install");
                    break;
                case "CPA":
                case "CPS":
                case "SP_CPA":
                case "SP_CPS":
                    resource = ResId.getDrawableId(context, "nps_ic_item_type_event");
                    break;
            }
        }
        return resource;
    }

    /**
     * Same mapping as getItemTypeIcon but with the _dark drawables.
     */
    public static int getItemTypeDarkIcon(Context context, String type) {
        int resource = 0;
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "CPE":
                case "CPI":
                    resource = ResId.getDrawableId(context, "nps_ic_item_type_install_dark");
                    break;
                case "CPA":
                case "CPS":
                case "SP_CPA":
                case "SP_CPS":
                    resource = ResId.getDrawableId(context, "nps_ic_item_type_event_dark");
                    break;
            }
        }
        return resource;
    }

    /**
     * States 1 and 2 get their own stickers, 3 through 5 share the deadline sticker, and any other
     * state returns 0; getStickerIcon uses the same mapping with the drawables lacking the _2
     * suffix.
     */
    public static int getStickerAltIcon(Context context, int state) {
        int resource = 0;
        switch (state) {
            case 1:
                resource = ResId.getDrawableId(context, "nps_ic_sticker_participating_2");
                break;
            case 2:
                resource = ResId.getDrawableId(context, "nps_ic_sticker_success_2");
                break;
            case 3:
            case 4:
            case 5:
                resource = ResId.getDrawableId(context, "nps_ic_sticker_deadline_2");
                break;
        }
        return resource;
    }

    public static int getStickerIcon(Context context, int state) {
        int resource = 0;
        switch (state) {
            case 1:
                resource = ResId.getDrawableId(context, "nps_ic_sticker_participating");
                break;
            case 2:
                resource = ResId.getDrawableId(context, "nps_ic_sticker_success");
                break;
            case 3:
            case 4:
            case 5:
                resource = ResId.getDrawableId(context, "nps_ic_sticker_deadline");
                break;
        }
        return resource;
    }

    /**
     * When the key has no string resource (id 0), the error code is shown instead, e.g. 7 gives
     * "Unknown Error(7)".
     */
    public static String getResourceString(Context context, String key, int errorCode) {
        int resId = ResId.getStringId(context, key);
        String value = "";
        if (resId != 0) {
            value = context.getResources().getString(resId);
        } else {
            value = String.format(Locale.getDefault(), "Unknown Error(%d)", errorCode);
        }

        return value;
    }

    /**
     * Appends link and a query with media id, item and creative ids, encoded user id and encoded
     * rewarded-check parameter to the session's second base url; returns Utils.openUrl's result,
     * or false without opening anything when link is empty.
     */
    public static boolean openAdUrl(Context context, String link, String userId, int itemId, int creativesId) {
        if (!TextUtils.isEmpty(link)) {
            String linkUrl = AdiscopeSession.getInstance().getBaseUrl2() + link + String.format(Locale.getDefault(), "?mediaId=%s&itemId=%d&creativesId=%d&userId=%s&customData=%s", CoreController.getInstance().getMediaId(), itemId, creativesId, CoreController.getInstance().getEncodedFullUserId(userId), CoreController.getInstance().getEncodedRewardedCheckParam());
            return Utils.openUrl(context, linkUrl);
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static boolean openAdUrlWithDetails(Context context, String link, String userId, int itemId, int creativesId,
                                               String offerwallVersion, String adCategory, String adSubType,
                                               String inventory, int rank, String tabStation, String orderType) {
        // Same query as openAdUrl plus seven tracking fields; the arguments below must stay in the
        // order of the placeholders, with itemId, creativesId and rank matching the %d slots.
        if (!TextUtils.isEmpty(link)) {
            String linkUrl = AdiscopeSession.getInstance().getBaseUrl2() + link +
                    String.format(Locale.getDefault(),
                            "?mediaId=%s&itemId=%d&creativesId=%d&userId=%s&customData=%s" +
                                    "&offerwallVersion=%s&adCategory=%s&adSubType=%s" +
                                    "&inventory=%s&rank=%d&tabStation=%s&orderType=%s",
                            CoreController.getInstance().getMediaId(),
                            itemId,
                            creativesId,
                            CoreController.getInstance().getEncodedFullUserId(userId),
                            CoreController.getInstance().getEncodedRewardedCheckParam(),
                            offerwallVersion,
                            adCategory,
                            adSubType,
                            inventory,
                            rank,
                            tabStation,
                            orderType);
            return Utils.openUrl(context, linkUrl);
        }
        return false;
    }

    /**
     * Routes between the cached path and the two download tasks; a non-null requestInfo selects
     * the task that can drop stale results.
     */
    public static void loadImage(ImageView imageView, String url, ImageRequestInfo requestInfo) {
        try {
            // only validates the url
            URL fileUrl = new URL(url);
            byte[] data = AdvancedOfferwallActivity.imageCache.getImage(url);
            if (data == null) {
                if (requestInfo != null) {
                    // The tag is set before the task starts because CachedImageLoadTask compares
                    // it with its url on completion.
                    imageView.setTag(url);
                    new CachedImageLoadTask(imageView, url, requestInfo).execute();
                } else {
                    imageView.setTag(url);
                    // Without request info the bitmap is applied whenever the download finishes.
                    new ImageDownloadTask(imageView, url).execute();
                }
            } else {
                // Cache hit: decoded on the calling thread with no network access; decode errors
                // are swallowed and the view is left as it was.
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag(url);
                } catch (Throwable e) {
                }
            }
        } catch (MalformedURLException e) {
            // A malformed url starts nothing and leaves the view's image and tag unchanged.
            Logger2.d("fileUrl MalformedURLException : " + url);
        }
    }

    public static void cancelAnimation(ImageView imageView) {
        try {
            imageView.clearAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up nps_anim_vanish by name, attaches it to the view and starts it; any failure, such
     * as a missing resource, is swallowed and the view stays unanimated.
     */
    public static void startVanishAnimation(Context context, ImageView imageView) {
        try {
            int animId = ResId.getAnimationId(context, "nps_anim_vanish");
            Animation animation = AnimationUtils.loadAnimation(context, animId);
            imageView.setAnimation(animation);
            animation.start();
        } catch (Exception e) {
        }
    }

    /**
     * The span covers [start, end) and, being exclusive at both ends, does not grow when text is
     * inserted at either edge; indices outside the text make setSpan throw.
     */
    public static SpannableStringBuilder createColoredText(String text, int start, int end, int color) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        spanText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * The color comes from ThemeResolver.getHighlightColor instead of the caller.
     */
    public static SpannableStringBuilder createThemedColoredText(Context context, String text, int start, int end) {
        return OfferwallUtils.createColoredText(text, start, end, ThemeResolver.getHighlightColor(context));
    }

    // The names the screens call, each on one of the methods above.
    public static String getOfferwallRewardText(OfferwallItem item) {
        return formatReward(item);
    }

    public static String getSponsorshipRewardText(SponsorshipItem sp) {
        return formatSponsorshipReward(sp);
    }

    public static String getRewardText(OfferwallItem item) {
        return formatReward(item);
    }

    public static void loadOfferwallImage(ImageView imageView, String url, ImageRequestInfo requestInfo) {
        loadImage(imageView, url, requestInfo);
    }

    public static void loadSponsorshipImage(ImageView imageView, String url, ImageRequestInfo requestInfo) {
        loadImage(imageView, url, requestInfo);
    }

    public static void loadIcon(ImageView imageView, String url, ImageRequestInfo requestInfo) {
        loadImage(imageView, url, requestInfo);
    }

    /**
     * Both this and startAnimation run the same vanish animation.
     */
    public static void showAdditionalPopupImage(Context context, ImageView imageView) {
        startVanishAnimation(context, imageView);
    }

    public static void startAnimation(Context context, ImageView imageView) {
        startVanishAnimation(context, imageView);
    }

    public static void clearAdditionalPopupImage(ImageView imageView) {
        cancelAnimation(imageView);
    }

    public static void stopAnimation(ImageView imageView) {
        cancelAnimation(imageView);
    }

    /**
     * All three type aliases return the light icons; none of them reaches getItemTypeDarkIcon.
     */
    public static int getOfferwallTypeBackgroundId(Context context, String type) {
        return getItemTypeIcon(context, type);
    }

    public static int getSponsorshipTypeBackgroundId(Context context, String type) {
        return getItemTypeIcon(context, type);
    }

    public static int getAdTypeBackground(Context context, String type) {
        return getItemTypeIcon(context, type);
    }

    /**
     * Takes an explicit color, unlike createThemedColoredText.
     */
    public static SpannableStringBuilder getTextOfferwallThemeColorSpan(String text, int start, int end, int color) {
        return createColoredText(text, start, end, color);
    }
}
