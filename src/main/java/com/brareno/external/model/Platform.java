/*
 * Lists the supported external platforms, each paired with a fixed string code.
 */
package com.brareno.external.model;

public enum Platform {
    KAKAO("kakaoid"),
    T_GAME_CENTER("t_game_center_id"),
    DAUM("daum_id"),
    NAVER("naver_id"),
    BAND("band_id"),
    ;

    public final String code;

    private Platform(String type) {
        this.code = type;
    }

}
