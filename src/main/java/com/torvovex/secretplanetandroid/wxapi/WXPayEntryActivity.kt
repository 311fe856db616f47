/*
 * Receives WeChat Open SDK callbacks and forwards payment results to the listener kept in
 * WXPayManager. Both onCreate and onNewIntent pass the launching intent to the shared
 * MyApplication.mWxAPI, and the SDK then calls onReq or onResp on this activity. onResp sends the
 * error code of a pay response to the RECHARGE_MONEY listener and then closes the activity.
 */
package com.torvovex.secretplanetandroid.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.torvovex.secretplanetandroid.MyApplication
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity: Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApplication.mWxAPI.handleIntent(intent,this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // first started the activity.
        setIntent(intent)
        MyApplication.mWxAPI.handleIntent(intent,this)
    }

    override fun onReq(p0: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null resp gives a null type, so the check fails and nothing is sent, which is the same
        // result as for responses that are not payments.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            println("-----------------WXPayEntryActivity ${resp.errCode}")
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    // Every branch does the same thing: it looks up the listener at the
                    // RECHARGE_MONEY ordinal (0) and passes the raw errCode, and if no listener is
                    // registered the ?. call is skipped.
                    WXPayManager.listeners[WXPayManager.ViewType.RECHARGE_MONEY.ordinal]?.onResult(
                            resp.errCode
                    )
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    WXPayManager.listeners[WXPayManager.ViewType.RECHARGE_MONEY.ordinal]?.onResult(
                        resp.errCode
                    )
                }
                BaseResp.ErrCode.ERR_COMM -> {
                    WXPayManager.listeners[WXPayManager.ViewType.RECHARGE_MONEY.ordinal]?.onResult(
                            resp.errCode
                    )
                }
                else -> {
                    WXPayManager.listeners[WXPayManager.ViewType.RECHARGE_MONEY.ordinal]?.onResult(
                            resp.errCode
                    )
                }
            }
        }
        // Runs after every callback, including null and non-pay ones.
        finish()
    }
}
