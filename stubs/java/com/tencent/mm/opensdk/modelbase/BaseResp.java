// Stand-in for WeChat's open SDK (payment through the WeChat app, not served): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public String errStr;

    /** 5: pay response */
    public abstract int getType();

    /**
     * Only two codes; the SDK also has ERR_COMM (-1) and others.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
