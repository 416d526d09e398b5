package com.alverio.torvodex.protocol.pay.response;

import com.alverio.torvodex.bean.PayInfo;
import com.alverio.torvodex.protocol.response.BaseResponse;

/**
 * Response to a pay call; payInfo stays null until setPayInfo is called.
 */
public class CallPayResponse extends BaseResponse
{
    private PayInfo payInfo;

    public PayInfo getPayInfo()
    {
        return payInfo;
    }

    public void setPayInfo( PayInfo payInfo )
    {
        this.payInfo = payInfo;
    }

}
