package com.brareno.member.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;

import com.brareno.PPActivity;
import com.brareno.PPLoginCallback;
import com.brareno.PPLogoutCallback;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.PPLogoutApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.Contacts;
import com.brareno.member.api.model.ContactsItem;
import com.brareno.member.api.model.ContactsItemSelf;
import com.brareno.member.api.model.MyArea;
import com.brareno.member.api.model.ProfileAll;
import com.brareno.member.api.model.SMSMessage;
import com.brareno.member.dialog.PPProfileAreaDialog;
import com.brareno.member.dialog.PPProfileGenderDialog;
import com.brareno.member.dialog.PPProfileImageDialog;
import com.brareno.member.dialog.PPProfileNicknameDialog;
import com.brareno.member.fragment.PPDashboardFragment;
import com.brareno.member.fragment.login.PPUnregisterConfirmFragment;
import com.brareno.member.fragment.login.PPUnregisterFragment;
import com.brareno.member.fragment.login.PPUnregisterPmangFragment;
import com.brareno.member.helper.PPCiHelper;
import com.brareno.member.helper.PPLoginHelper;
import com.brareno.member.helper.PPSnsLoginHelper;
import com.brareno.member.model.PPAccount;
import com.brareno.network.api.model.YN;
import com.brareno.network.task.PPNetworkTask;
import com.brareno.sns.model.SnsProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The PP member facade: each call goes to the member helper, API or screen that does the work.
 * Screens open in PPActivity and answer through PPCallbackManager.
 */
public class PPMemberImpl implements PPMember {

    public static final String PROFILE_NICKNAME = "nickname";
    public static final String PROFILE_GENDER = "gender";
    public static final String PROFILE_AREA = "area";
    public static final String PROFILE_IMAGE = "image";

    @Override
    public void loginSns(Activity activity, SnsProvider snsProvider, PPCallback<LoginResult> callback) {
        new PPSnsLoginHelper(activity).loginBySns(snsProvider, new PPLoginCallback(activity, callback) {
            @Override
            protected void onLoginComplete(LoginResult loginResult) {
                PPLoginHelper.loginMemberPostFlow(activity, loginResult, new PPCallback<LoginResult>(mCallback) {
                    @Override
                    public void onSuccess(LoginResult result) {
                        onLoginSuccess(result);
                    }
                });
            }
        });
    }

    @Override
    public void login(Activity activity, PPCallback<LoginResult> callback) {
        PPLoginHelper.loginByPmang(activity, callback);
    }

    @Override
    public void autoLogin(Activity activity, PPCallback<LoginResult> callback) {
        PPLoginHelper.autoLoginByPmang(activity, callback);
    }

    @Override
    public PPNetworkTask<Boolean> logout(Activity activity, PPCallback<Boolean> callback) {
        return PPLogoutApi.requestLogout(new PPLogoutCallback(activity, callback));
    }

    @Override
    public void unregister(Activity activity, PPCallback<Boolean> callback) {
        openScreen(activity, PPUnregisterPmangFragment.class.getName(), new PPArguBundle(), callback);
    }

    @Override
    public void unregisterAnonymous(Activity activity, PPCallback<Boolean> callback) {
        openScreen(activity, PPUnregisterFragment.class.getName(), new PPArguBundle(), callback);
    }

    /**
     * The withdrawal page of an account that is waiting to be unregistered (secure_token from the
     * login error).
     */
    public void unregisterConfirm(Activity activity, String secureToken, PPCallback<Boolean> callback) {
        openScreen(activity, PPUnregisterConfirmFragment.class.getName(), new PPArguBundle().putString("secure_token", secureToken), callback);
    }

    @Override
    public void merge(Activity activity, PPCallback<PPAccount> callback) {
        PPCiHelper.checkMerge(activity, callback);
    }

    @Override
    public void certifyValidAccount(Activity activity, String token, PPCallback<PPAccount> callback) {
        PPCiHelper.checkAuthInfo(activity, token, true, new PPCallback<PPAccount>(callback) {
            @Override
            public void onSuccess(PPAccount account) {
                PPCiHelper.setValidAccount(true);
                super.onSuccess(account);
            }
        });
    }

    @Override
    public void openDashboard(Activity activity, PPCallback<PPAccount> callback) {
        openScreen(activity, PPDashboardFragment.class.getName(), new PPArguBundle(), callback);
    }

    @Override
    public void getProfile(PPCallback<ProfileAll> callback) {
        PPMemberApi.requestProfile(callback);
    }

    @Override
    public void getProfile(String profileType, PPCallback<Map<String, String>> callback) {
        switch (profileType) {
            case PROFILE_NICKNAME:
                PPMemberApi.requestNickname(callback);
                break;
            case PROFILE_GENDER:
                PPMemberApi.requestGender(callback);
                break;
            case PROFILE_AREA:
                PPMemberApi.requestArea(new PPCallbackWrapped<Map<String, String>, MyArea>(callback) {
                    @Override
                    public void onSuccess(MyArea area) {
                        onOriginalSuccess(areaToMap(area));
                    }
                });
                break;
            case PROFILE_IMAGE:
                PPMemberApi.requestProfile(new PPCallbackWrapped<Map<String, String>, ProfileAll>(callback) {
                    @Override
                    public void onSuccess(ProfileAll profile) {
                        onOriginalSuccess(single("profile_img_url", profile.getProfileImgUrl()));
                    }
                });
                break;
            default:
                callback.onFail(new PPException(-1, "unknown profile type : " + profileType));
        }
    }

    /**
     * Opens the profile dialog of that type (the second parameter is the profile type); the
     * callback gets the value chosen.
     */
    @Override
    public void openProfile(Context context, String memberId, PPCallback<Map<String, String>> callback) {
        final String profileType = memberId;
        switch (profileType) {
            case PROFILE_NICKNAME:
                new PPProfileNicknameDialog(context, new PPCallbackWrapped<Map<String, String>, String>(callback) {
                    @Override
                    public void onSuccess(String nickname) {
                        onOriginalSuccess(single(PROFILE_NICKNAME, nickname));
                    }
                }).show();
                break;
            case PROFILE_GENDER:
                PPMemberApi.requestGender(new PPCallbackWrapped<Map<String, String>, Map<String, String>>(callback) {
                    @Override
                    public void onSuccess(Map<String, String> current) {
                        new PPProfileGenderDialog(context, current == null ? null : current.get(PROFILE_GENDER), new PPCallbackWrapped<Map<String, String>, String>(mOriginal) {
                            @Override
                            public void onSuccess(String gender) {
                                onOriginalSuccess(single(PROFILE_GENDER, gender));
                            }
                        }).show();
                    }
                });
                break;
            case PROFILE_AREA:
                PPMemberApi.requestArea(new PPCallbackWrapped<Map<String, String>, MyArea>(callback) {
                    @Override
                    public void onSuccess(MyArea current) {
                        new PPProfileAreaDialog(context, current == null ? new MyArea() : current, new PPCallbackWrapped<Map<String, String>, MyArea>(mOriginal) {
                            @Override
                            public void onSuccess(MyArea area) {
                                onOriginalSuccess(areaToMap(area));
                            }
                        }).show();
                    }
                });
                break;
            case PROFILE_IMAGE:
                PPMemberApi.requestImageList(new PPCallbackWrapped<Map<String, String>, List<String>>(callback) {
                    @Override
                    public void onSuccess(List<String> images) {
                        new PPProfileImageDialog(context, images, new PPCallbackWrapped<Map<String, String>, String>(mOriginal) {
                            @Override
                            public void onSuccess(String imageUrl) {
                                onOriginalSuccess(single("profile_img_url", imageUrl));
                            }
                        }).show();
                    }
                });
                break;
            default:
                callback.onFail(new PPException(-1, "unknown profile type : " + profileType));
        }
    }

    /**
     * Asks the server whether the member uses contact friends; when not yet, registers this
     * device's contacts as agreed.
     */
    @Override
    public void checkDeviceContacts(final Activity activity, final PPCallback<Boolean> callback) {
        PPFriendApi.requestFriendsCheck(new PPCallbackWrapped<Boolean, FriendsCheck>(callback) {
            @Override
            public void onSuccess(FriendsCheck check) {
                mOriginal.onSuccess(check.isExistContactFriends());
            }
        });
    }

    /**
     * Reads the address book off the main thread, sends it compressed to the server, and gives the
     * server's answer (the number of contacts it took).
     */
    @Override
    public PPWorkTask<Context, String> exportContacts(Context context, final PPCallback<Long> callback) {
        return new PPWorkTask<Context, String>(new PPCallbackWrapped<Long, String>(callback) {
            @Override
            public void onSuccess(String data) {
                PPFriendApi.requestContactsExport(data, mOriginal);
            }
        }) {
            @Override
            protected String doWork(Context param) throws PPException {
                try {
                    Contacts contacts = readContacts(param);
                    byte[] json = PPGsonManager.getInstance().toJson(contacts).getBytes(StandardCharsets.UTF_8);
                    return Base64.encodeToString(PPStreamUtil.compress(json), Base64.NO_WRAP);
                } catch (SecurityException e) {
                    throw new PPException(-1, "READ_CONTACTS permission is not granted");
                } catch (Exception e) {
                    throw new PPException(-1, e);
                }
            }
        }.execute(context);
    }

    /**
     * Gets the invitation message from the server, then sends it by SMS (contact) or the share
     * sheet.
     */
    @Override
    public void shareInvitation(final Activity activity, final boolean isContact, PPCallback<Void> callback) {
        PPFriendApi.requestContactsInvitationMessage(isContact, false, new PPCallbackWrapped<Void, SMSMessage>(callback) {
            @Override
            public void onSuccess(SMSMessage message) {
                Intent intent;
                if (isContact && message.getUseClientSms() == YN.Y) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", message.getMessage());
                } else {
                    intent = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, message.getMessage()), null);
                }
                activity.startActivity(intent);
                onOriginalSuccess(null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void openScreen(Activity activity, String fragmentClass, PPArguBundle bundle, PPCallback<T> callback) {
        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", fragmentClass);
        intent.putExtra("bundle", bundle.getBundle());
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback((PPCallback<Object>) (PPCallback<?>) callback));
    }

    private static Map<String, String> single(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> areaToMap(MyArea area) {
        Map<String, String> map = new HashMap<>();
        map.put("district_srl", String.valueOf(area.getDistrictSrl()));
        map.put("district_name", area.getDistrictName());
        map.put("county_srl", String.valueOf(area.getCountySrl()));
        map.put("county_name", area.getCountyName());
        return map;
    }

    private static Contacts readContacts(Context context) {
        Contacts contacts = new Contacts();
        contacts.my = new ContactsItemSelf(PPDeviceUtil.getCountryISO(context), "0", PPDeviceUtil.getMyNumber(context), null, null);
        contacts.friend = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.friend.add(new ContactsItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), null));
            }
        }
        return contacts;
    }
}
