// Stand-in for WeChat's open SDK (payment through the WeChat app, not served): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
