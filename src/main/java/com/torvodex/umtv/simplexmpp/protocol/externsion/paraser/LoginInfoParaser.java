/*
 * Reads from a DataForm whether the account still uses its initial password, reporting success
 * only when an initialPassword field is present.
 */
package com.torvodex.umtv.simplexmpp.protocol.externsion.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.externsion.response.LoginInfoResponse;

import java.util.List;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class LoginInfoParaser extends ExternsionRespParaser{

	@Override
	public Object paraseResponseData(DataForm items) {
		LoginInfoResponse loginInfoRespomnse = new LoginInfoResponse();
		List<FormField> fields = items.getFields();
		if (fields == null || fields.size()==0) {
			loginInfoRespomnse.setRespState(false);
		} else {
			for (FormField formField : fields) {
				 // The loop stops at the first initialPassword field; earlier fields set the state
				 // false, which this match overrides to true.
				 if (TextUtils.equals(formField.getVariable(), "initialPassword")) {
					loginInfoRespomnse.setRespState(true);
					// Only the first value counts: "yes" marks a first login, anything else does
					// not.
					if (TextUtils.equals(formField.getValues().get(0), "yes")) {
						loginInfoRespomnse.setFirst(true);
					} else {
						loginInfoRespomnse.setFirst(false);
					}
					break;
				 } else {
					 loginInfoRespomnse.setRespState(false);
				}
			}
		}
		return loginInfoRespomnse;
	}
	
}
