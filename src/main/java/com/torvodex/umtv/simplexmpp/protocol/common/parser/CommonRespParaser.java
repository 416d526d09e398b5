/*
 * Base for parsers that turn a list of response Items into a typed result R. Subclasses implement
 * paraseResponseData and usually call parseToMaps first, getting one map per table row keyed by
 * the header names. The status and modify-flag constants set how subclasses classify items and
 * rows.
 */
package com.torvodex.umtv.simplexmpp.protocol.common.parser;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torvodex.umtv.simplexmpp.protocol.common.packet.Item;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Row;
import com.torvodex.umtv.simplexmpp.protocol.common.packet.Table;
import com.alverio.torvodex.util.ThreadPools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议响应包解析
 */
@SuppressLint("SimpleDateFormat")
public abstract class CommonRespParaser<R> {

	protected SimpleDateFormat dateFormat;

	public CommonRespParaser() {
		dateFormat = ThreadPools.DATE_FORMAT.get();
	}

	/**
	 * 修改相关操作标识，0表示修改，-1表示删除，1表示新增
	 */
	public static final int OPERATE_MODIFY = 0;
	public static final int OPERATE_DELETE = -1;
	public static final int OPERATE_ADD = 1;
	/**
	 * 请求返回修改数据状态 200：全量列表数据返回（例如：拉取所有好友或所有部门列表） 204：没有修改的数据 206：发生部分变化，返回变化的数据
	 */
	/** 请求成功返会所有数据 */
	public static final String RESP_STATUS_SUCCESS_ALL = "200";
	/** 请求成功,但没有数据返回 */
	public static final String RESP_STATUS_SUCCESS_NO = "204";
	/** 请求成功,返回部分变化的数据 */
	public static final String RESP_STATUS_SUCCESS_PART = "206";
	/** 部分设置类请求成功标识符 */
	public static final String SET_RESP_STATUS_SUCCESS = "200";

	/**
	 * 处理响应数据，除扩展字段的数据
	 */
	public abstract R paraseResponseData(List<Item> items);
	
	/**
     * 将一个list转化为map的格式
     */
	public static List<Map<String, String>> parseToMaps(List<Item> items){
		// Always returns a list, never null; items whose status is neither 200 nor 206 add
		// nothing, and the rows of the rest are appended in item order.
		List<Map<String, String>> mapsList = new ArrayList<Map<String,String>>();
		
		for(Item item : items){
			if(!TextUtils.equals(item.getStatus(), RESP_STATUS_SUCCESS_NO) 
					&& ( TextUtils.equals(item.getStatus(), RESP_STATUS_SUCCESS_ALL) || 
							TextUtils.equals(item.getStatus(), RESP_STATUS_SUCCESS_PART))){
				
				// 标题栏列表字段名称
				Table table = item.getTables().get(0);
				String headStr = table.getH();
				// 字段数据列表
				List<Row> rowList = table.getR();
				// Limit -1 keeps trailing empty fields. With header "a,b" and row "7,", a maps to
				// 7 and b to an empty value, instead of a one-element array failing at index 1.
				String[] heads = headStr.split(",", -1);
				for(int i =0; i< rowList.size(); i++){
					String[] rValues = rowList.get(i).getrValue().split(",", -1);
					Map<String, String> maps = new HashMap<String, String>();
					for(int j = 0; j < heads.length; j++){
						// A row with fewer values than headers throws
						// ArrayIndexOutOfBoundsException, extra values are ignored, and a repeated
						// header keeps the later column.
						maps.put(heads[j], rValues[j]);
					}
					mapsList.add(maps);
				}
			}
		}
		
		return mapsList;
	}
	
}
