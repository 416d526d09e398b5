/*
 * A node of a tree built from flat records; each node holds a parent link, a list of children,
 * display fields and check and expand flags. Depth, ancestor checks and whether any ancestor is
 * collapsed are all found by walking parent links upward, so they reflect the links at call time.
 * Equality compares curId only, and addNode and removeNode rely on it to skip duplicates and find
 * matches. Leaf status depends on curId starting with "-" as well as on having no children.
 */
package com.alverio.torvodex.multistage.tree;

import com.alverio.torvodex.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node implements Serializable
{
    /**
     * Null for a root; isRoot, getLevel and the upward walks all stop here.
     */
    private Node parent = null;
    private List<Node> childrens = new ArrayList<Node>();
    
    private String title;
    private String iconUrl = "";
    
    private boolean isChecked = false;
    
    private boolean isExpand = false;
    private int moosFlag = -1;
    private String parentId = null;
    private String curId = null;
    private String profileId="";
    
    private String JID="";
    private String OrgId="";
    private int actived;
    private int sex = -1;
    
    private boolean hasCheckBox = true;
    private int members = 0;
    
    public boolean hasCheckBox()
    {
        return hasCheckBox;
    }
    
    public void setHasCheckBox(boolean hasCheckBox)
    {
        this.hasCheckBox = hasCheckBox;
    }
    
    public String getProfileId()
    {
		return profileId;
	}

	public void setProfileId(String profileId)
    {
		this.profileId = profileId;
	}

	public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public Node()
    {
    }
    
    public Node(String title,int actived, String parentId, String curId, String iconUrl,String profileId,String jID,String orgId,int members, int sex,
        boolean isChecked)
    {
        this.title = title;
        this.actived=actived;
        this.parentId = parentId;
        this.iconUrl = iconUrl;
        this.curId = curId;
        this.profileId=profileId;
        this.JID=jID;
        this.OrgId=orgId;
        this.sex = sex;
        this.members = members;
        this.isChecked = isChecked;
    }
    
    public Node getParent()
    {
        return parent;
    }
    
    public void setParent(Node parent)
    {
        this.parent = parent;
    }
    
    public List<Node> getChildrens()
    {
        return childrens;
    }
    
    public boolean isRoot()
    {
        return parent == null ? true : false;
    }
    
    public String getIconUrl()
    {
        return iconUrl;
    }
    
    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }
    
    public boolean isChecked()
    {
        return isChecked;
    }
    
    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }
    
    public boolean isExplaned()
    {
        return isExpand;
    }
    
    public void setExplaned(boolean isExpand)
    {
        this.isExpand = isExpand;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void addNode(Node node)
    {
        // Duplicates are decided by equals, so a second node with the same curId is not added.
        if (!childrens.contains(node))
        {
            childrens.add(node);
        }
    }
    
    public void addNodeAll(List<Node> nodeData)
    {
        // Replaces all children at once; the parent links of the added nodes are not set here.
        childrens.clear();
        childrens.addAll(nodeData);
    }
    
    public void removeNode(Node node)
    {
        // Matches by curId, so any node with the same curId removes that child.
        if (childrens.contains(node))
        {
            childrens.remove(node);
        }
    }
    
    public void removeNode(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to size − 1.
        childrens.remove(index);
    }
    
    public void clears()
    {
        childrens.clear();
    }
    
    public boolean isParent(Node parent)
    {
        // Walks up from this node's parent. Returns true if any ancestor equals the given node,
        // and false once the root is passed.
        if (this.parent == null)
        {
            return false;
        }
        
        return (this.parent.equals(parent)) ? true : this.parent.isParent(parent);
    }
    
    public void setCurId(String curId)
    {
        this.curId = curId;
    }
    
    /** 
     * 获取level 
     */  
    public int getLevel()
    {
        // A root is level 0, its children level 1, grandchildren level 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }
    
    /** 
     * 判断是否有上级节点处于折叠状态 
     */  
    public boolean isParentCollapsed()
    {
        if (parent == null)
        {
            return false;
        }
        
        // A node is hidden if any ancestor is collapsed, not only its direct parent; the recursion
        // goes on until it finds one or reaches the root.
        if (!parent.isExplaned())
        {
            return true;
        }
        
        return parent.isParentCollapsed();
    }
    
    /** 
     * 没有子节点且curId以"-"开头，则是叶子节点 
     */  
    public boolean isLeaf()
    {
        // For example, curId "-7" with no children is a leaf, while "7", or "-7" with a child, is
        // not.
        return (childrens.size() < 1 && !CommonUtils.isBlank(curId) && "-".equals(curId.substring(0, 1))) ? true : false;
    }
    
    public int getMembers()
    {
        return members;
    }
    
    public void setMembers(int members)
    {
        this.members = members;
    }
    
    public String getCurId()
    {
        return curId;
    }
    
    public String getParentId()
    {
        return parentId;
    }
    
    public String getJID()
    {
    	return JID;
    }
    
    public void setJID(String jID)
    {
    	this.JID = jID;
    }
    
    
    public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}

	public void setActived(int actived)
    {
		this.actived=actived;
	}
    
    public int getActived()
    {
		return actived;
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
        if (obj instanceof Node)
        {
            Node b = (Node)obj;
            // Two nodes with the same curId are equal whatever their other fields hold; this
            // node's curId must be non-null.
            return this.getCurId().equals(b.getCurId()) ? true : false;
        }
        return super.equals(obj);
    }
}
