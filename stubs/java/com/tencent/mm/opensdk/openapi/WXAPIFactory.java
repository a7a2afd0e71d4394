// Stand-in for WeChat's open SDK (payment through the WeChat app, not served): the WeChat side answers
// a pay request, as WeChat does, by starting the app's wxapi.WXPayEntryActivity; the answer is unpaid.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "_wxapi_resp_type";

    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";

    /** errCode of the answer: the user cancelled; only a test's own call sets another. */
    public static int payAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return appId != null && appId.length() > 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = context.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, 5).putExtra(EXTRA_ERR_CODE, payAnswer);
                context.startActivity(answer.addFlags(context instanceof Activity
                        ? Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "unpaid";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
