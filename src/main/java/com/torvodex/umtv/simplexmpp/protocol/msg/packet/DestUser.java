/*
 * Holds the recipients of a notice as three lists of ids (department, group and user) and renders
 * them as one users element.
 */
package com.torvodex.umtv.simplexmpp.protocol.msg.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

/** 用户架构List(部门，成员id等)
 */
public class DestUser
{
    //部门id
    private List<String> departmentIds=new ArrayList<String>();
    //成员id
    private List<String> userIds=new ArrayList<String>();
    //分组id
    private List<String> mIds = new ArrayList<String>();
 
    public DestUser(){}
    /**
     * The lists are kept as the same objects the caller passed, and any of them may be null. toXml
     * then skips that kind of id.
     */
    public DestUser(List<String> departmentIds, List<String> mIds, List<String> userIds){
        this.departmentIds=departmentIds;
        this.mIds = mIds;
        this.userIds=userIds;
    }
    
	
	/**
	 * Writes every department id as a did element, then every group id as mid, then every user id
	 * as user, all inside one users element. For example, departments d1 and users u1, u2 give did
	 * d1, user u1, user u2, in that order.
	 */
	public String toXml()
	{
		XmlStringBuilder xml = new XmlStringBuilder();
        xml.openElement("users");
        if(departmentIds!=null){
            for(String departmentId:departmentIds){
                xml.append("<did>"+departmentId+"</did>");
            }
        }

        if(mIds!=null){
            for(String mId:mIds){
                xml.append("<mid>"+mId+"</mid>");
            }
        }

        if(userIds!=null){
            for(String userId:userIds){
                xml.append("<user>"+userId+"</user>");
            }
        }
        xml.closeElement("users");
        return xml.toString();
	}

	 /**
	  * The getters return the stored lists themselves. MessageFactory.NoticeToMessage adds
	  * department ids to this list directly.
	  */
	 public List<String> getDepartmentIds() {
	        return departmentIds;
	    }

	    public void setDepartmentIds(List<String> departmentIds) {
	        this.departmentIds = departmentIds;
	    }

	    public List<String> getmIds() {
	        return mIds;
	    }

	    public void setmIds(List<String> mIds) {
	        this.mIds = mIds;
	    }

	    public List<String> getUserIds() {
	        return userIds;
	    }

	    public void setUserIds(List<String> userIds) {
	        this.userIds = userIds;
	    }

}
