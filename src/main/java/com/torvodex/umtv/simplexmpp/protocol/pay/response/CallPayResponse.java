/*
 * Response bean that adds one PayInfo value, set and read through plain accessors, to the fields
 * inherited from BaseResponse.
 */
package com.torvodex.umtv.simplexmpp.protocol.pay.response;

import com.torvodex.umtv.simplexmpp.protocol.bean.PayInfo;
import com.torvodex.umtv.simplexmpp.protocol.common.response.BaseResponse;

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
