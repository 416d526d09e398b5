package com.torvodex.umtv.simplexmpp.protocol.externsion.paraser;

import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.externsion.response.UploadFileInfoResponse;

import java.util.List;

import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

/**
 * 文件传输 第一次向服务器请求，服务器返回的http信息
 * 
 * <iq type='result' to='' from='' id=''> <x xmlns='jabber:x:data' type='result'>
 * <!-- dataform type --> <field var='transport-mode'> <value>http</value> <!-- http
 * or others --> </field> <field var='httphost'> <!-- http transport server
 * address --> <value>http://fileserver.example/upload</value> </field> <field
 * var='httpport'> <!-- http transport server port --> <value>80</value> </field>
 * <field var='streamid'> <!-- upload session id --> <value></value> </field> <field
 * var='timeout'> <!-- connection idle time --> <value>30</value> </field>
 * </x> </iq>
 */
public class UploadFileInfoRespParaser extends ExternsionRespParaser {

	@Override
	public Object paraseResponseData(DataForm form) {
		String httpUrl = "";
		String httpPort = "";
		String streamId = "";
		String timeout = "";
		UploadFileInfoResponse response = new UploadFileInfoResponse();
		List<FormField> fields = form.getFields();
		// Only an empty form marks the response as failed; otherwise the state is never set here.
		if (fields == null || fields.size() == 0) {
			response.setRespState(false);
		} else {
			for (FormField field : fields) {
				String variable = field.getVariable();
				List<String> values = field.getValues();
				// Fields without values are skipped, and only the first value of a field is used.
				if (values != null && values.size() != 0) {
					String value = values.get(0);
					// Fields with other names, such as transport-mode, are ignored. A repeated
					// field overwrites the earlier value.
					if (TextUtils.equals(variable, "httphost")) {
						httpUrl = value;
						response.setHttpUrl(httpUrl);
					} else if (TextUtils.equals(variable, "httpport")) {
						httpPort = value;
						response.setHttpPort(httpPort);
					} else if (TextUtils.equals(variable, "streamid")) {
						streamId = value;
						response.setStreamId(streamId);
					} else if (TextUtils.equals(variable, "timeout")) {
						timeout = value;
						response.setTimeout(timeout);
					}
				}
			}
		}

		return response;
	}
}
