/*
 * Holds string keys grouped by provider, here Kakao, for the invitation sender player id, provider
 * nickname, profile image URL, provider user srl and ci. Both classes have private constructors,
 * so they cannot be created from outside.
 */
package com.brareno.external;

public class PPExternalConst {
    private PPExternalConst() {
    }

    public static class Kakao {

        private Kakao() {
        }

        public static final String KEY_INVITATION_SENDER_PLAYER_ID = "invitationSenderPlayerId";
        public static final String KEY_PROVIDER_NICKNAME = "providerNickname";
        public static final String KEY_PROVIDER_PROFILE_IMG_URL = "providerProfileImgUrl";
        public static final String KEY_PROVIDER_USER_SRL = "providerUserSrl";
        public static final String KEY_CI = "ci";
    }
}
