/*
 * Abstract callback for a received SMS: subclasses implement onSmsReceive, may override
 * isAbortBroadcast (false by default), and can keep the raw SmsMessage through setSmsMessage and
 * getSmsMessage.
 */
package com.ai.ipu.mobile.common.sms.listener;

import android.telephony.SmsMessage;

/**
 * 类描述：短信内容监听处理
 * <p/>
 */
public abstract class OnSmsReceiveListener {

    private SmsMessage sms;

    public abstract boolean onSmsReceive(String holder, String content, long tamp);

    public boolean isAbortBroadcast(String content, String sender, long time) {
        return false;
    }

    public void setSmsMessage(SmsMessage sms) {
        this.sms = sms;
    }

    public SmsMessage getSmsMessage() {
        return sms;
    }
}
