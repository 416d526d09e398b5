/*
 * Parses a one-item department response into new, modified and deleted DepartmentInfo lists and
 * keeps the etag store in step. The item's etag is saved under the account's root key before the
 * body is read, and each accepted department's modify-time is saved under that department's own
 * key. A 200 status is a full list, so every row goes into the new list; a 206 status is a delta
 * sorted by modify-flag. If the etag DAO cannot be obtained, the response comes back with only its
 * status set.
 */
package com.torvodex.umtv.simplexmpp.protocol.org.paraser;

import com.torvodex.umtv.simplexmpp.db.impl.EtagDaoImp;

import com.torvodex.umtv.simplexmpp.protocol.common.parser.CommonRespParaser;

import android.text.TextUtils;

import com.alverio.torvodex.MainApplication;
import com.torvodex.umtv.simplexmpp.db.account.DepartmentInfo;
import com.torvodex.umtv.simplexmpp.db.account.Etag;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.org.response.DeptResponse;
import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptRespParaser extends CommonRespParaser<Object> {
	@SuppressWarnings("unchecked")
	@Override
	public Object paraseResponseData(List<Item> list) {
		DeptResponse deptRespomse = new DeptResponse();
		// Null or any count other than one returns the empty response.
		if (list != null && list.size() == 1) {
			List<Map<String, String>> deptMap = null;
			Item item = list.get(0);
			String status = item.getStatus();
			deptRespomse.setDeptStatus(status);

			List<DepartmentInfo> newDepartmentInfos = new ArrayList<DepartmentInfo>();
			List<DepartmentInfo> modifyDepartmentInfos = new ArrayList<DepartmentInfo>();
			List<DepartmentInfo> deletDepartmentInfos = new ArrayList<DepartmentInfo>();
			EtagDaoImp etagDao = null;
			try {
				etagDao = EtagDaoImp.getInstance(MainApplication.getAppContext());
			} catch (UnloginException e) {
				e.printStackTrace();
			} catch (AccountException e) {
				e.printStackTrace();
			}
			// Without the DAO no lists are set and respState is left as constructed, though the
			// status was already recorded.
			if (etagDao == null) {
				return deptRespomse;
			}
			// The root etag is written before any row is read, ahead of the comparison against
			// this same key in the 206 branch.
			etagDao.updateEtag(etagDao.GET_DEPTINFO_ROOT + "01"
					+ GeneralManager.getAccount(), item.getEtag());
			if (TextUtils.equals(status, "204")) {
			} else if (TextUtils.equals(status, "200")) {
				deptMap = parseToMaps(list);
				if (deptMap == null) {
					return deptRespomse;
				}
				// In a full list every row goes to the new list, whatever its modify-flag.
				for (Map<String, String> dMap : deptMap) {
					DepartmentInfo departmentInfo = new DepartmentInfo();
					departmentInfo.setDepartmentId(DataParseUtil.parseLong(dMap
							.get("dept-id")));
					departmentInfo.setOrgId(DataParseUtil.parseLong(dMap.get("org-id")));
					departmentInfo.setParentId(DataParseUtil.parseLong(dMap
							.get("parent-id")));
					departmentInfo.setDepartmentName(DataParseUtil.parseString(dMap
							.get("name")));
					departmentInfo.setType(DataParseUtil.parseInt(dMap.get("type")));
					departmentInfo.setWeight(DataParseUtil
							.parseInt(dMap.get("weight")));
					departmentInfo.setCeal(DataParseUtil
							.parseInt(dMap.get("root-type")));
					departmentInfo.setCount(DataParseUtil.parseInt(dMap.get("count")));
					departmentInfo.setModifyFlag(DataParseUtil.parseInt(dMap
							.get("modify-flag")));
					newDepartmentInfos.add(departmentInfo);
					// The key is GET_DEPT_ALL_ORGMEMBINFO plus "01" plus the department id, e.g.
					// id 42 appends "0142" to the prefix.
					etagDao.updateEtag(etagDao.GET_DEPT_ALL_ORGMEMBINFO + "01"
							+ departmentInfo.getDepartmentId(),
							DataParseUtil.parseString(dMap.get("modify-time")));
				}
			} else if (TextUtils.equals(status, "206")) {
				deptMap = parseToMaps(list);
				if (deptMap == null) {
					return deptRespomse;
				}
				// Maps department id strings to the latest accepted row, so the same department
				// appearing twice in one delta is detected.
				Map<String, DepartmentInfo> map = new HashMap<String, DepartmentInfo>();
				for (Map<String, String> dMap : deptMap) {
					DepartmentInfo departmentInfo = new DepartmentInfo();
					departmentInfo.setDepartmentId(DataParseUtil.parseLong(dMap
							.get("dept-id")));
					departmentInfo.setOrgId(DataParseUtil.parseLong(dMap.get("org-id")));
					departmentInfo.setParentId(DataParseUtil.parseLong(dMap
							.get("parent-id")));
					departmentInfo.setDepartmentName(DataParseUtil.parseString(dMap
							.get("name")));
					departmentInfo.setType(DataParseUtil.parseInt(dMap.get("type")));
					departmentInfo.setWeight(DataParseUtil
							.parseInt(dMap.get("weight")));
					departmentInfo.setCeal(DataParseUtil
							.parseInt(dMap.get("root-type")));
					departmentInfo.setCount(DataParseUtil.parseInt(dMap.get("count")));
					departmentInfo.setModifyFlag(DataParseUtil.parseInt(dMap
							.get("modify-flag")));
					// For a repeated id, the row is skipped when the stored root etag sorts after
					// this response's etag by String.compareTo; otherwise the earlier entry is
					// replaced in the map and removed by indexOf from whichever list holds it,
					// before this row is classified again below.
					if (map.get("" + departmentInfo.getDepartmentId()) != null) {
						if (etagDao.getEtagValue(
								etagDao.GET_DEPTINFO_ROOT + "01"
										+ GeneralManager.getAccount()).compareTo(
								item.getEtag()) > 0) {
							// A skipped row neither changes the map and lists nor stores an etag.
							continue;
						} else {
							map.remove("" + departmentInfo.getDepartmentId());
							map.put("" + departmentInfo.getDepartmentId(),
									departmentInfo);
							int indexInNew = newDepartmentInfos
									.indexOf(departmentInfo);
							int indexInModify = modifyDepartmentInfos
									.indexOf(departmentInfo);
							int indexInDelete = deletDepartmentInfos
									.indexOf(departmentInfo);
							if (indexInNew >= 0) {
								newDepartmentInfos.remove(indexInNew);
							}
							if (indexInModify >= 0) {
								modifyDepartmentInfos.remove(indexInModify);
							}
							if (indexInDelete >= 0) {
								deletDepartmentInfos.remove(indexInDelete);
							}
						}
					}
					map.put("" + departmentInfo.getDepartmentId(),
							departmentInfo);
					Etag etag = new Etag();
					etag.setKey(etagDao.GET_DEPT_ALL_ORGMEMBINFO + "01"
							+ departmentInfo.getDepartmentId());
					etag.setValue(DataParseUtil.parseString(dMap.get("modify-time")));
					// modify-flag 1 goes to the new list, 0 to the modified list, and any other
					// value, e.g. 2 or -1, to the delete list.
					if (departmentInfo.getModifyFlag() == 1) {
						newDepartmentInfos.add(departmentInfo);
					} else if (departmentInfo.getModifyFlag() == 0) {
						modifyDepartmentInfos.add(departmentInfo);
					} else {
						deletDepartmentInfos.add(departmentInfo);
					}
					// One etag write per accepted row, after it has been classified.
					etagDao.updateEtag(etag);
				}
			}
			// Reached for any status once the DAO exists, so 204 or an unknown status gives three
			// empty lists and a true state.
			deptRespomse.setRespState(true);
			deptRespomse.setNewDeptInfos(newDepartmentInfos);
			deptRespomse.setDeleteDeptInfos(deletDepartmentInfos);
			deptRespomse.setModifyDeptInfos(modifyDepartmentInfos);
		}
		return deptRespomse;
	}
	
}
