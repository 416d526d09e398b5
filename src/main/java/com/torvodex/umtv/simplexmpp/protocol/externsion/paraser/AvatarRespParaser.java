/*
 * Reads an avatar query result from a Smack DataForm into an AvatarResponse. The FORM_TYPE field's
 * first value selects avatar type 0 or 1, and the "list" field supplies the avatar values.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.externsion.response.AvatarResponse;

import java.util.List;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

/**
 * 获取个人头像信息
 */
public class AvatarRespParaser extends ExternsionRespParaser {

	@Override
	public Object paraseResponseData(DataForm dataForm) {
		AvatarResponse avatarResp = new AvatarResponse();
		List<FormField> fields = dataForm.getFields();
		// Success needs only a non-empty field list. A form with fields but no recognised
		// FORM_TYPE still reports true, with the avatar type left unset.
		if (null != fields && fields.size() != 0) {
			for (FormField field : fields) {
				String variable = field.getVariable();
				if (TextUtils.equals(variable, "FORM_TYPE")) {
					List<String> values = field.getValues();
					if (null == values || 0 == values.size())
						continue;
					String value = values.get(0);
					if (TextUtils.equals(value, "jabber:iq:getAvatar:0")) {
						avatarResp.setAvatarType(0);
					} else if (TextUtils.equals(value,
							"jabber:iq:getAvatar:1")) {
						avatarResp.setAvatarType(1);
					}
				} else if (TextUtils.equals(variable, "list")) {
					avatarResp.setAvatars(field.getValues());
				}
			}
			avatarResp.setRespState(true);
		} else {
			avatarResp.setRespState(false);
		}
		return avatarResp;
	}

}
