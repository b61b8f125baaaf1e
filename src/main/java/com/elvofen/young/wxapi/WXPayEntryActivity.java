/*
 * Empty subclass whose behavior all comes from AbsWXPayCallbackActivity.
 */
package com.elvofen.young.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
