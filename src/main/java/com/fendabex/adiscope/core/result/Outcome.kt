package com.fendabex.adiscope.core.result

/**
 * 공통 결과 래퍼
 *
 * Success: 성공
 * Error: 실패
 * Empty: 반환 값 없음
 */
internal sealed interface Outcome {
    /**
     * data is nullable, so a Success may carry null, unlike Empty.
     */
    data class Success(val data: Any?) : Outcome
    data class Error(val exception: Throwable?) : Outcome
    object Empty : Outcome
}
