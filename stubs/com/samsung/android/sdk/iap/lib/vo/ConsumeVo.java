// Stand-in for Samsung In-App Purchase (Galaxy Store IAP SDK), which Maven Central does not serve.
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
}
