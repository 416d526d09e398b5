/*
 * Flat record of one tree entry, identified by curId and pointing at its parent through parentId;
 * NodeListView.buildTree turns a list of these into linked Node objects. equals and hashCode both
 * use curId alone and handle a null curId, so records with the same curId collapse into one in
 * hash-based collections.
 */
package com.alverio.torvodex.multistage.tree;

import java.io.Serializable;

public class NodeResource implements Serializable
{
    /**
     * Protected fields also have package access, so code in this package reads actived, profileId,
     * JID and isSelect directly.
     */
    protected String parentId;

    protected String curId;
    protected String profileId;
    protected String title;
    
    protected String JID;
    protected String OrgId;
    protected int actived;
    protected String iconUrl;
    protected int sex = -1;
    protected boolean isSelect = false;
    /**
     * Not set by the constructor; it stays -1 unless setMoosFlag is called.
     */
    protected int moosFlag =-1;
    private int members = 0;
    
    public NodeResource(String parentId,String curId,String title,int actived,String iconUrl,String profileId,String JID,String OrgId,int members,int sex,boolean isSelect)
    {
        this.parentId = parentId;
        this.title = title;
        this.actived = actived;
        this.curId = curId;
        this.iconUrl = iconUrl;
        this.profileId=profileId;
        this.JID=JID;
        this.OrgId=OrgId;
        this.members = members;
        this.sex = sex;
        this.isSelect=isSelect;
    }
    
    public String getProfileId()
	{
		return profileId;
	}

	public int getSex() {
		return sex;
	}

	public String getParentId()
    {
        return parentId;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public String getIconUrl()
    {
        return iconUrl;
    }
    
    public String getCurId()
    {
        return curId;
    }
    
    public String getOrgId() {
		return OrgId;
	}

	public int getMembers()
    {
        return members;
    }
    
    public int getMoosFlag()
	{
		return moosFlag;
	}

	public void setMoosFlag(int moosFlag)
	{
		this.moosFlag = moosFlag;
	}

	@Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj instanceof NodeResource)
        {
            NodeResource b = (NodeResource)obj;
            // Two null curIds count as equal; a null and a non-null curId do not.
            return this.getCurId() == null ? b.getCurId() == null : this.getCurId().equals(b.getCurId());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        // A null curId hashes to 0, which matches equals.
        return this.getCurId() == null ? 0 : this.getCurId().hashCode();
    }
}
