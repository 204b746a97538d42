/*
 * Shows the logged-in member's account dashboard: identity, login or logout, unregister, contact
 * and game friend management, SDK version and publisher details. onViewCreated first fills the
 * profile from the cached login member, then, on a first creation only, runs the combined request
 * from getTask, whose map result arrives in onSuccess, replaces the cached member and redraws the
 * profile and friend sections. The FriendsCheck flags decide which friend buttons are enabled, and
 * each friend action updates those same flags before redrawing through setContacts. Actions that
 * end the session put a PPAccount under "value" in the result and finish the screen.
 */
package com.brareno.member.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.Contact;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPTaskFragment;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPPermissionManager;
import com.brareno.base.task.PPWorkTask;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.member.PPMember;
import com.brareno.member.api.PPFriendApi;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.api.PPMemberApi;
import com.brareno.member.api.model.AppPublisher;
import com.brareno.member.api.model.FriendsCheck;
import com.brareno.member.api.model.Member;
import com.brareno.member.api.model.OAuthProviderResult;
import com.brareno.member.dialog.PPProfilePhoneDialog;
import com.brareno.member.fragment.login.PPUnregisterPmangFragment;
import com.brareno.member.model.PPAccount;
import com.brareno.network.api.model.YN;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dashboard Fragment
 */
public class PPDashboardFragment extends PPTaskFragment<Map<String, Object>> {

    /**
     * Shared auth singleton; its cached login member is read by setProfile, setUserTypeView and
     * the logout confirm text, and is replaced in onSuccess.
     */
    private final PPAuth auth = PPAuth.Factory.getInstance();

    private LinearLayout llFriend;

    private LinearLayout llPhone;

    private TextView tvPhone;

    /**
     * Enabled while either contact friends or game friends exist, according to the FriendsCheck
     * flags.
     */
    private Button btnFriendsAllDelete;

    private TextView tvFriendsContacts;

    /**
     * Its label and click action switch between delete and restore, depending on whether contact
     * friends exist.
     */
    private Button btnFriendsContacts;

    private Button btnFriendsGameDelete;

    private Button btnFriendsRefresh;

    /**
     * Shows the last contact sync time, or a fixed "recent" label after an export succeeds on this
     * screen.
     */
    private TextView tvFriendsRefresh;

    private TextView tvCopyright;

    @Override
    protected String getTitle() {
        return getString(R.string.pp_dashboard);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_dashboard;
    }

    @Override
    protected PPWorkTask<?, ?> getTask() {
        // One request fetches the friend check, the member info and the SSO token together;
        // onSuccess reads its result map by key.
        return PPMemberApi.requestFriendCheckAndMemberInfoAndSsoToken(ppCallback);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llFriend = view.findViewById(R.id.pp_ll_friend);
        llPhone = view.findViewById(R.id.pp_ll_phone);
        tvPhone = view.findViewById(R.id.pp_tv_phone);
        btnFriendsAllDelete = view.findViewById(R.id.pp_btn_friends_all_delete);
        tvFriendsContacts = view.findViewById(R.id.pp_tv_friends_contacts);
        btnFriendsContacts = view.findViewById(R.id.pp_btn_friends_contacts);
        btnFriendsGameDelete = view.findViewById(R.id.pp_btn_friends_game_delete);
        btnFriendsRefresh = view.findViewById(R.id.pp_btn_friends_refresh);
        tvFriendsRefresh = view.findViewById(R.id.pp_tv_friends_refresh);
        tvCopyright = view.findViewById(R.id.pp_tv_copyright);

        // Without a logged-in member the screen closes at once, because setProfile and
        // setUserTypeView use that member without a null check.
        if (auth.getLoginMember() == null) {
            finish();
            return;
        }

        setProfile(view);
        setUserTypeView(view);
        setVersion(view);

        // The request is issued only on the first creation, so a recreated fragment, for example
        // after rotation, does not send it again from here.
        if (savedInstanceState == null) {
            onTaskLoad();
        }
    }

    @Override
    protected void onSuccess(Map<String, Object> value) {
        Member memberInfo = (Member) value.get("memberInfo");
        if (memberInfo == null) {
            return;
        }

        PPAuthImpl authImpl = (PPAuthImpl) auth;
        // The fresh member replaces the cached one first, so the two redraws below read the
        // updated data; setUserTypeView also attaches the button listeners again.
        authImpl.setLoginMember(memberInfo);

        setProfile(requireView());
        setUserTypeView(requireView());

        FriendsCheck friendsCheck = (FriendsCheck) value.get("friendsCheck");
        // The friend section needs both the check flags and the member's contact; if either is
        // missing, setContacts is not called and the section is not made visible here.
        if (friendsCheck != null && memberInfo.getContact() != null) {
            setContacts(friendsCheck, memberInfo.getContact());
        }

        AppPublisher appPublisher = (AppPublisher) value.get("publisher");
        if (appPublisher != null) {
            setPublisher(requireView(), appPublisher);
            tvCopyright.setText(appPublisher.getCopyRight());
        }
        tvCopyright.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isCloseButtonVisible() {
        return true;
    }

    private void setProfile(View root) {
        Member profile = auth.getLoginMember();

        // Email, or member number for anonymous members
        TextView tvId = root.findViewById(R.id.pp_tv_id);
        // Anonymous members have no email to show, so the guide label switches to member number
        // and the numeric id is printed using the default locale.
        if (profile.getAnonymousYn() == YN.Y) {
            TextView tvIdGuide = root.findViewById(R.id.pp_tv_id_guide);
            tvIdGuide.setText(R.string.pp_member_number);
            tvId.setText(String.format(Locale.getDefault(), "%d", profile.getMemberId()));
        } else {
            tvId.setText(profile.getEmail());
        }
    }

    private void setUserTypeView(View root) {
        Member profile = auth.getLoginMember();
        // Anonymous members get a login button that merges into a full account; other members get
        // a logout button instead. The unregister button below is wired in both cases.
        if (profile.getAnonymousYn() == YN.Y) {
            // Login
            View btnLogin = root.findViewById(R.id.pp_btn_login);
            btnLogin.setVisibility(View.VISIBLE);
            // On a successful merge the new account is passed back as the "value" extra with
            // RESULT_OK, and the dashboard closes.
            btnLogin.setOnClickListener(view -> PPMember.Factory.getInstance().merge(requireActivity(), new PPCallback<PPAccount>() {
                @Override
                public void onSuccess(PPAccount value) {
                    PPDashboardFragment.this.setResult(Activity.RESULT_OK, new Intent().putExtra("value", value));
                    PPDashboardFragment.this.finish();
                }
            }));

            root.findViewById(R.id.pp_btn_logout).setVisibility(View.GONE);
            root.findViewById(R.id.pp_tv_login_guide).setVisibility(View.VISIBLE);
        } else {
            // Logout
            Button btnLogout = root.findViewById(R.id.pp_btn_logout);
            btnLogout.setText(R.string.pp_logout);
            btnLogout.setOnClickListener(view -> {
                // Logout first asks the server which SSO provider the session uses; the confirm
                // dialog only follows from that answer.
                PPCallbackDialog<OAuthProviderResult> callback = new PPCallbackDialog<OAuthProviderResult>(context, null) {
                    @Override
                    public void onSuccess(OAuthProviderResult value) {
                        // The confirm dialog appears when SSO is "N" or the provider is not kakao;
                        // with SSO through kakao, this handler does nothing further.
                        if ("N".equals(value.getSsoYn()) || !"kakao".equals(value.getProvider())) {
                            Member profile = auth.getLoginMember();
                            String confirmText;
                            // The member may be gone or have no nickname by the time the answer
                            // arrives, so a generic confirm text is used in that case.
                            if (profile == null || profile.getNickname() == null) {
                                confirmText = getString(R.string.pp_dashboard_logout_confirm_defense);
                            } else {
                                confirmText = getString(R.string.pp_dashboard_logout_confirm, profile.getNickname());
                            }
                            onLogout(confirmText);
                        }
                    }

                    @Override
                    public void onFail(@NonNull PPException e) {
                        PPDashboardFragment.this.onFail(e);
                    }
                };
                // The request needs the callback as its listener, so the task can only be handed
                // to the callback after both exist; the same pattern repeats for every request
                // below.
                callback.setTask(PPLoginSnsApi.requestProviderBySSO(callback));
            });
        }

        // Unregister
        root.findViewById(R.id.pp_btn_unregister).setOnClickListener(view -> {
            FragmentActivity activity = requireActivity();
            // Unregistration runs in a separate PPActivity, which is told which fragment to host
            // by its class name in the "content" extra.
            Intent intent = new Intent(activity, PPActivity.class);
            intent.putExtra("content", PPUnregisterPmangFragment.class.getName());
            // The request code is whatever PPCallbackManager returns for the registered callback;
            // on success the dashboard reports a PPAccount built with true, the same value logout
            // reports, and then closes.
            activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Boolean, Object>(null) {
                @Override
                public void onSuccess(Object value) {
                    PPDashboardFragment.this.setResult(Activity.RESULT_OK, new Intent().putExtra("value", new PPAccount(true)));
                    PPDashboardFragment.this.finish();
                }
            }));
        });
    }

    /**
     * Draws the friends section from the FriendsCheck flags and wires every friend button. The
     * handlers below change those flags and call this method again, so labels, enabled states and
     * listeners are rebuilt from the new flags. Example: deleting contact friends sets
     * existContactFriends to false, and the rerun then shows the restore text and the add button.
     */
    private void setContacts(@NonNull final FriendsCheck friendsCheck, @NonNull final Contact contact) {
        // Show
        llFriend.setVisibility(View.VISIBLE);

        // Phone
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            // The phone row is shown only for a non-empty number; the edit dialog updates only the
            // displayed text, not the Contact object.
            llPhone.setVisibility(View.VISIBLE);
            llPhone.setOnClickListener(view -> new PPProfilePhoneDialog(context, new PPCallback<String>() {
                @Override
                public void onSuccess(String value) {
                    tvPhone.setText(value);
                }
            }).show());
            tvPhone.setText(contact.getPhoneNumber());
        }

        // Contacts Button
        btnFriendsAllDelete.setEnabled(friendsCheck.isExistContactFriends() || friendsCheck.isExistPpFriends());
        // Every friend action asks for confirmation first; a negative answer returns before any
        // request is sent.
        btnFriendsAllDelete.setOnClickListener(view -> PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_refresh_all_message), R.string.pp_btn_confirm, (dialog, which) -> {
            if (DialogInterface.BUTTON_NEGATIVE == which) {
                return;
            }
            PPCallbackDialog<Boolean> callback = new PPCallbackDialog<Boolean>(context, null) {
                @Override
                public void onSuccess(@NonNull Boolean value) {
                    // After deleting everything, both flags drop to false, and the redraw below
                    // switches the contact row to its restore form.
                    btnFriendsAllDelete.setEnabled(false);
                    btnFriendsGameDelete.setEnabled(false);
                    btnFriendsRefresh.setEnabled(false);
                    friendsCheck.setExistContactFriends(false);
                    friendsCheck.setExistPpFriends(false);
                    setContacts(friendsCheck, contact);
                }

                @Override
                public void onFail(@NonNull PPException e) {
                    PPDashboardFragment.this.onFail(e);
                }
            };
            // The flags here are (true, true), while game delete sends (true, false) and contact
            // delete sends (false, true); in this screen's usage, the first flag matches game
            // friends and the second matches contact friends.
            callback.setTask(PPFriendApi.requestFriendsDelete(true, true, callback));
        }));

        // Delete or Restore
        if (friendsCheck.isExistContactFriends()) {
            tvFriendsContacts.setText(R.string.pp_friends_contact_delete);
            btnFriendsContacts.setText(R.string.pp_btn_delete);
            btnFriendsContacts.setOnClickListener(view -> PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_contact_delete_message), R.string.pp_btn_confirm, (dialog, which) -> {
                if (DialogInterface.BUTTON_NEGATIVE == which) {
                    return;
                }
                PPCallbackDialog<Boolean> callback = new PPCallbackDialog<Boolean>(context, null) {
                    @Override
                    public void onSuccess(@NonNull Boolean value) {
                        // A disabled game-delete button means no game friends remain, so once the
                        // contacts are gone, delete-all has nothing left to remove.
                        if (!btnFriendsGameDelete.isEnabled()) {
                            btnFriendsAllDelete.setEnabled(false);
                        }
                        btnFriendsRefresh.setEnabled(false);
                        friendsCheck.setExistContactFriends(false);
                        // The redraw turns this row into the restore form and also resets
                        // delete-all's enabled state from the flags.
                        setContacts(friendsCheck, contact);
                    }

                    @Override
                    public void onFail(@NonNull PPException e) {
                        PPDashboardFragment.this.onFail(e);
                    }
                };
                callback.setTask(PPFriendApi.requestFriendsDelete(false, true, callback));
            }));
        } else {
            tvFriendsContacts.setText(R.string.pp_friends_contact_recovery);
            btnFriendsContacts.setText(R.string.pp_btn_add);
            btnFriendsContacts.setOnClickListener(view -> PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_contact_recovery_message), R.string.pp_btn_confirm, (dialog, which) -> {
                if (DialogInterface.BUTTON_NEGATIVE == which) {
                    return;
                }
                PPCallbackDialog<Boolean> callback = new PPCallbackDialog<Boolean>(context, null) {
                    @Override
                    public void onSuccess(@NonNull Boolean value) {
                        // Restoring contacts re-enables delete-all and sync, then runs the contact
                        // export, which asks for contacts permission first.
                        btnFriendsAllDelete.setEnabled(true);
                        btnFriendsRefresh.setEnabled(true);
                        friendsCheck.setExistContactFriends(true);
                        setContacts(friendsCheck, contact);

                        exportContacts();
                    }

                    @Override
                    public void onFail(@NonNull PPException e) {
                        PPDashboardFragment.this.onFail(e);
                    }
                };
                callback.setTask(PPFriendApi.requestFriendsRestore(callback));
            }));
        }

        // Game
        btnFriendsGameDelete.setEnabled(friendsCheck.isExistPpFriends());
        btnFriendsGameDelete.setOnClickListener(view -> PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_friends_game_delete_message), R.string.pp_btn_confirm, (dialog, which) -> {
            if (DialogInterface.BUTTON_NEGATIVE == which) {
                return;
            }
            PPCallbackDialog<Boolean> callback = new PPCallbackDialog<Boolean>(context, null) {
                @Override
                public void onSuccess(@NonNull Boolean value) {
                    if (!friendsCheck.isExistContactFriends()) {
                        btnFriendsAllDelete.setEnabled(false);
                    }
                    btnFriendsGameDelete.setEnabled(false);
                    btnFriendsRefresh.setEnabled(false);
                    // Unlike the contact handlers, this one updates the buttons directly and does
                    // not rerun setContacts.
                    friendsCheck.setExistPpFriends(false);
                }

                @Override
                public void onFail(@NonNull PPException e) {
                    PPDashboardFragment.this.onFail(e);
                }
            };
            callback.setTask(PPFriendApi.requestFriendsDelete(true, false, callback));
        }));

        // Sync contacts
        btnFriendsRefresh.setEnabled(friendsCheck.isExistContactFriends());
        // Sync is enabled only while contact friends exist; the last sync time is shown when it is
        // known, as year-month-day and 24-hour hours:minutes.
        if (contact.getRefreshDt() != null) {
            CharSequence refreshDt = DateFormat.format("yyyy-MM-dd HH:mm", contact.getRefreshDt().getTime());
            tvFriendsRefresh.setText(getString(R.string.pp_friends_refresh_recent_date, refreshDt));
        }
        btnFriendsRefresh.setOnClickListener(view -> exportContacts());
    }

    private void setVersion(View root) {
        TextView tvVersion = root.findViewById(R.id.pp_tv_version);
        tvVersion.setText(PPBase.Factory.getInstance().getSdkVersion());
    }

    private void setPublisher(View root, final AppPublisher appPublisher) {
        View llPublisher = root.findViewById(R.id.pp_ll_publisher);
        // The publisher block hides itself when the present text is null or empty, so a later load
        // can also hide a block that was shown earlier.
        if (appPublisher.getPresentString() == null || TextUtils.isEmpty(appPublisher.getPresentString())) {
            llPublisher.setVisibility(View.GONE);
            return;
        }
        llPublisher.setVisibility(View.VISIBLE);

        TextView tvPublisher = root.findViewById(R.id.pp_tv_publisher);
        tvPublisher.setText(appPublisher.getPresentString());

        TextView tvPublisherLink = root.findViewById(R.id.pp_tv_publisher_link);
        tvPublisherLink.setText(appPublisher.getCompanyInfoLinkString());
        // The underline is added by OR-ing its flag into the current paint flags, so flags that
        // are already set are kept.
        tvPublisherLink.setPaintFlags(tvPublisherLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvPublisherLink.setOnClickListener(view -> PPWebUtil.openUrlView(context, appPublisher.getCompanyInfoLinkUrl()));
    }

    private void exportContacts() {
        LinkedList<String> permission = new LinkedList<>(
                List.of(Manifest.permission.READ_CONTACTS)
        );
        PPPermissionManager.requestPermissionsIfDenied(
                requireActivity(),
                new LinkedList<>(),
                permission,
                new PPCallback<PPPermissionManager.PermissionResult>() {
                    @Override
                    public void onSuccess(PPPermissionManager.PermissionResult result) {
                        // If contacts access is denied, the export is skipped without any message.
                        if (result.getDeniedPermissions().contains(Manifest.permission.READ_CONTACTS)) return;

                        PPCallbackDialog<Long> callback = new PPCallbackDialog<Long>(context, null) {
                            @Override
                            public void onSuccess(@NonNull Long value) {
                                // After a successful export, the timestamp is replaced by a fixed
                                // "recent" label rather than the actual sync time; the returned
                                // Long is not used.
                                tvFriendsRefresh.setText(getString(R.string.pp_friends_refresh_recent_date, getString(R.string.pp_friends_refresh_recent)));
                            }

                            @Override
                            public void onFail(@NonNull PPException e) {
                                PPDashboardFragment.this.onFail(e);
                            }
                        };
                        callback.setTask(PPMember.Factory.getInstance().exportContacts(context, callback));
                    }
                }
        );
    }

    /**
     * Shows a centered confirm dialog with a logout button; on confirm, it logs out through
     * PPMember and, on success, returns a PPAccount built with true and finishes, matching the
     * unregister path.
     */
    private void onLogout(String message) {
        PPDialogUtil.makeConfirmWithCancelDialog(context, 0, message, Gravity.CENTER, R.string.pp_logout, 0,
                (dialog, which) -> {
                    if (DialogInterface.BUTTON_NEGATIVE == which) {
                        return;
                    }
                    PPCallbackDialog<Boolean> callback = new PPCallbackDialog<Boolean>(context, null) {
                        @Override
                        public void onSuccess(@NonNull Boolean value) {
                            PPDashboardFragment.this.setResult(Activity.RESULT_OK, new Intent().putExtra("value", new PPAccount(true)));
                            PPDashboardFragment.this.finish();
                        }

                        @Override
                        public void onFail(@NonNull PPException e) {
                            PPDashboardFragment.this.onFail(e);
                        }
                    };
                    callback.setTask(PPMember.Factory.getInstance().logout(requireActivity(), callback));
                }
        );
    }

}
