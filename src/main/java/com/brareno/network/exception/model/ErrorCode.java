package com.brareno.network.exception.model;

/**
 * Server result codes. Each code must stay unique, because lookup returns the first constant in
 * declaration order whose code matches.
 */
public enum ErrorCode {

    /** 성공 **/
    API_OK("000"),
    API_ERR_AUTH_APP("100"),
    API_ERR_AUTH_MEMBER("110"),
    API_ERR_AUTH_ADULT("111"),
    API_ERR_AUTH_NEED_PASSWORD("112"),
    API_ERR_AUTH_NOT_ADULT("113"),
    API_ERR_AUTH_REGISTER_REQUIRE("114"),
    API_ERR_AUTH_EXCEED_SSN_LIMIT("115"),
    API_ERR_AUTH_SSN_PROVIDER_FAULT("118"),
    API_ERR_AUTH_SSN_PREVENTION("119"),
    /**
     * Declaration order does not follow numeric order, since 116 sits after 119. Lookup ignores
     * order as long as codes stay unique.
     */
    API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE("116"),

    /**
     * 토큰 인증 관련 에러 코드
     */
    API_ERR_AUTH_ACCESS_TOKEN("120"),
    API_ERR_REQUEST_VALIDATION("121"),
    API_ERR_GAME_MERGE_SUSPEND("123"),
    API_ERR_AUTH_REQ_OTHER_LOGIN_ID("125"),
    API_ERR_AUTH_BAND_REGISTER_BLOCK("126"),
    API_ERR_AUTH_BAND_ALREADY_TRANSFER("127"),
    API_ERR_AUTH_BAND_MERGE("128"),

    /**
     * 회원 가입 관련 에러 코드
     * */
    API_ERR_REGISTER_DUP_ACCOUNT("140"),
    API_ERR_REGISTER_DUP_EMAIL("141"),

    /** Cash 관련 에러 코드 */
    API_ERR_REQ_CASH_ACCOUNT_ALEADY_EXISTS("151"),
    API_ERR_REQ_CASH_NOT_EXISTS("152"),
    API_ERR_REQ_CASH_ONLY_CASH_AVAILABLE("153"),
    API_ERR_EXEC_CASH_CHARGE_FAILED("154"),
    API_ERR_REQ_CASH_NOT_ONLY_CASH_AVAILABLE("155"),
    API_ERR_EXEC_CASH_CANCEL_FAILED("156"),
    API_ERR_REQ_CASH_SHORTAGE("157"),

    /** Cash Achievement 관련 에러 코드 */
    API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT("159"),
    API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST("160"),
    API_ERR_REQ_CASH_ALEADY_GIVEN_FOR_ACHIEVEMENT("161"),
    API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT_GIFT("162"),
    API_ERR_EXEC_CASH_ACHIEVEMENT_FAILED("163"),
    API_ERR_REQ_CASH_PRICE_LESS_THAN_ZERO("164"),

    /** Cash Quest 관련 에러 코드 */
    API_ERR_EXEC_CASH_QUEST_FAILED("165"),

    /** Quest 관련 에러 코드 */
    API_ERR_REQ_DUP_QUEST("181"),
    API_ERR_REQ_DISABLED_QUEST("182"),
    API_ERR_REQ_DISABLED_TYPE_QUEST("183"),
    API_ERR_REQ_NOT_EXIST_QUEST("184"),

    /** 요청 오류 */
    API_ERR_REQ_WRONG("200"),

    /** 회원 정보 변경 */
    API_ERR_REQ_DUP_EMAIL("201"),
    API_ERR_REQ_DUP_NICKNAME("202"),
    API_ERR_REQ_SNS_REGISTER("203"),
    API_ERR_REQ_SNS_MAPPING_FRIENDS("204"),
    API_ERR_REQ_ALREADY_FRIEND("205"),
    API_ERR_REQ_INVALID_NICKNAME("206"),

    /** SNS 요청 오류 */
    API_ERR_REQ_SNS_DUP_POST("208"),

    /** Achievement 관련 에러 코드 */
    API_ERR_REQ_DUP_ACHIEVEMENT("211"),
    API_ERR_REQ_DISABLED_ACHIEVEMENT("212"),
    API_ERR_REQ_NON_LOCK_ACHIEVEMENT("213"),

    /** 파트너 관련 에러 코드 */
    API_ERR_PARTNER("250"),
    API_ERR_PARTNER_AUTHORITY("251"),

    /** Apple 관련 에러 코드 */
    API_ERR_INVALID_RECEIPT("260"),
    API_ERR_DUP_RECEIPT("261"),
    API_ERR_APPLE_SERVER("262"),
    API_ERR_APPLE_SOCKET("263"),
    API_ERR_ZERO_REMAINED("264"),

    /** 모바일 관련 에러 코드 */
    API_ERR_MOBILE_SERVER("2000"),
    API_ERR_NOT_EXIST_PRODUCT("2001"),
    API_ERR_ALREADY_HAVE_PRODUCT("2002"),
    API_ERR_MOBILE_GAMEAUTH("2003"),
    API_ERR_MOBILE_PAY("2004"),
    API_ERR_MOBILE_BUY("2005"),
    API_ERR_TRANSACTION_NOT_EXIST("2006"),
    API_ERR_TRANSACTION_EXPIRED("2007"),

    /**
     * 구매 한도 관련 에러 코드 - 한번에 정산할 수 있는 금액이 설정값을 넘음
     * */
    API_ERR_NOT_EXIST_MEMBER_PAY_INFO("3000"),
    API_ERR_EXCEED_PAY_AMOUNT_APP("3001"),
    API_ERR_EXCEED_PAY_AMOUNT_PG("3002"),
    API_ERR_EXCEED_PAY_AMOUNT_MEMBER("3003"),

    /** 그외 에러 코드 */
    API_ERR_EXEC("300"),
    API_ERR_REQ_PATH("400"),
    API_ERR_DOWN_SVC("500"),

    /* 이전 로그인 에러 코드 */
    API_ERR_SLEEP_ACCOUNT("11124"),
    API_ERR_UNREGISTER_ACCOUNT("11125"),
    API_ERR_SUSPENDED_ACCOUNT("11126"),
    API_ERR_EXTRA_PASSWORD_ACCOUNT("11127"),
    API_ERR_FRAUD_CHILD_ACCOUNT("11132"),
    API_ERR_FRAUD_ACCOUNT("11133"), //피망 게임 가입을 성공했으나 소셜 연동에 실패한 상태(차단됨)
    API_ERR_BLOCK_GAME_ACCOUNT("11136"), //피망 게임 가입 자체를 못한 상태(기존 계정에 차단)

    API_ERR_REQ_RESTRICTED_EMAIL("12102"), //금지된 도메인의 이메일 계정

    /* 이전 가입 시 에러 코드 */
    API_ERR_REQ_ILLEGAL_EMAIL("10100"),
    API_ERR_REQ_ILLEGAL_EMAIL_MIN("10101"),
    API_ERR_REQ_ILLEGAL_EMAIL_MAX("10102"),

    API_ERR_REQUIRED_CHECKBOX_CAPTCHA("11117"),
    API_ERR_REQUIRED_CAPTCHA("11115"),
    API_ERR_WRONG_PASSWORD_COUNT_EXCEEDED("11114"),
    API_ERR_RESTRICTED_ABUSE_ACCOUNT("11116"), //자동가입계정 혹은 사용금지계정으로 지정된 계정

    API_ERR_REQ_ILLEGAL_PASSWORD("10120"),
    API_ERR_REQ_ILLEGAL_PASSWORD_MIN("10121"),
    API_ERR_REQ_ILLEGAL_PASSWORD_MAX("10122"),
    API_ERR_REQ_ILLEGAL_PASSWORD_NSEQUENCE("10123"),
    API_ERR_REQ_ILLEGAL_PASSWORD_NREPEAT("10124"),

    API_ERR_REQ_ILLEGAL_NICKNAME("10140"),
    API_ERR_REQ_ILLEGAL_NICKNAME_MIN("10141"),
    API_ERR_REQ_ILLEGAL_NICKNAME_MAX("10142"),
    API_ERR_REQ_ILLEGAL_NICKNAME_NNUM("10143"),
    API_ERR_REQ_ILLEGAL_NICKNAME_NNUMREPEAT("10144"),
    API_ERR_REQ_ILLEGAL_NICKNAME_NCONSONANT_VOWEL("10145"),

    API_ERR_PERSON_CERT_LIMIT("11204"),
    API_ERR_NICKNAME_CHANGE_EXCEEDED("12106"),
    API_ERR_SNS_WRONG_REQUEST("15100"),

    /* 결제 관련 에러 코드 */
    API_ERR_PAY_USER_CANCEL("20000"),
    API_ERR_PAY_INVALID_ACCOUNT("20009"),
    API_ERR_PAY_PPSVR_INTERNAL_ERROR("20014"),
    API_ERR_PAY_LIMIT_EXCEED("20015"),
    API_ERR_PAY_NEED_VERIFY("20022"),
    API_ERR_PAY_NOT_FIRST("20023"),
    API_ERR_NEED_PERSON_CERT("20024"),
    API_ERR_PAY_TSTORE_ERROR("20030"),
    API_ERR_PAY_VERIFY_TIMEOUT("20050"),

    /**
     * Campaign 오류 code and Cash 에서 조건 충족 관련 코드 10000 이상의 code
     */
    API_ERR_CAMPAIGN("21000"),
    API_ERR_CONDITION("21001"),
    /**
     * Only an exact "999" maps here. A code with no match maps to API_ERR_EXEC instead.
     */
    API_ERR_UNKNOWN("999"),
    ;

    /**
     * Kept as a string, so leading zeros count: "000" matches API_OK but "0" does not.
     */
    public final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    /**
     * Scans every constant on each call. A null or unknown code returns API_ERR_EXEC, never null.
     */
    public static ErrorCode getErrorCode(String code) {
        for(ErrorCode value : ErrorCode.values()) {
            if(value.code.equals(code)) {
                return value;
            }
        }

        return API_ERR_EXEC;
    }
}
