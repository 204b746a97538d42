package com.fendabex.adiscope.core.result

/**
 * 공통 결과 래퍼
 *
 * Success: 성공
 * Error: 실패
 * Empty: 반환 값 없음
 */
sealed interface Outcome<out T> {
    /**
     * data has the type's nullability, so a Success of a nullable type may carry null, unlike Empty.
     */
    data class Success<T>(val data: T) : Outcome<T>
    data class Error<T>(val exception: Throwable?) : Outcome<T>
    object Empty : Outcome<Nothing>
}
