package com.torvodex.meetinglib.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.MeetingSets.EType;
import com.torvodex.meetinglib.MeetingSets.IncrementTag;
import com.torvodex.meetinglib.MeetingSets.MResource;
import com.torvodex.meetinglib.MeetingSets.MStatus;
import com.torvodex.meetinglib.MeetingSets.Role;
import com.torvodex.meetinglib.utils.MeetingUtils;

/**
 * Member of a meeting. Parcelable so it can be passed in an Android Bundle or Intent. Only some
 * fields are parceled; see writeToParcel.
 */
public class MeetingMember implements Parcelable{
	EType type;
	String account;
	String jid;
	String alias ;
	String name;
	String avatar;
	/**
	 * The phone number: the one called for a phone member, the profile's for a video member.
	 */
	String mobile;
	Role role;
	MStatus status;
	MResource resource;
	public  long startTime ;
	public  long endTime ;
	/**
	 * Not written by writeToParcel, so an instance rebuilt from a parcel has this null.
	 */
	MeetingSets.IncrementTag incrementTag;
	public void setIncrementTag(IncrementTag incrementTag) {
		this.incrementTag = incrementTag;
	}

	public MeetingMember()
	{

	}
	public EType getType() {
		return type;
	}
	public void setType(EType type) {
		this.type = type;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getAvatarUrl() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * The same number as getMobile.
	 */
	public String getPhone() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public MResource getResource() {
		return resource;
	}
	public void setResource(MResource resource) {
		this.resource = resource;
	}
	public void setStatus(MStatus status) {
		this.status = status;
	}
	public Role getRole() {
		return role;
	}
	public void setRole(Role role) {
		this.role = role;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Two members are equal when their accounts have the same bare JID, otherwise when their jids
	 * match, otherwise only when they are the same instance. The account check runs only if both
	 * accounts are non-null, so a video member compared with a phone member goes on to the jids.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MeetingMember)) return false;
		MeetingMember that = (MeetingMember) o;
		if(this.account!=null&&that.account!=null&&MeetingUtils.getInstance().getBareJid(this.account).equals(MeetingUtils.getInstance().getBareJid(that.account)))
		{
			return true ;
		}
		else if(this.jid!=null&&this.jid.equals( that.jid ) )
		{
			return true ;
		}
		return super.equals(o);
	}

	/**
	 * equals may match on the account or on the jid, so no single field can key the hash; a
	 * constant keeps every pair of equal members in the same bucket.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
	@Override
	public String toString() {
		return "{" +
				account + ","+
				(resource != null ? resource.getValue():"resource is null") + "," +
				this.jid +","+
				this.role+","+
				this.status +","+
				this.startTime +","+
				this.endTime +","+
				this.name  + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly. Enums are stored by ordinal,
	 * with -1 for null, so reordering enum constants changes how already-parceled data decodes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type == null ? -1 : this.type.ordinal());
		dest.writeString(this.account);
		dest.writeString(this.jid);
		dest.writeString(this.name);
		dest.writeString(this.alias);
		dest.writeInt(this.role == null ? -1 : this.role.ordinal());
		dest.writeInt(this.status == null ? -1 : this.status.ordinal());
		dest.writeInt(this.resource == null ? -1 : this.resource.ordinal());
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
	}

	/**
	 * Reads fields back in the same order writeToParcel wrote them. An ordinal of -1 restores a
	 * null enum.
	 */
	private MeetingMember(Parcel in) {
		int tmpType = in.readInt();
		this.type = tmpType == -1 ? null : EType.values()[tmpType];
		this.account = in.readString();
		this.jid = in.readString();
		this.name = in.readString();
		this.alias = in.readString();
		int tmpRole = in.readInt();
		this.role = tmpRole == -1 ? null : Role.values()[tmpRole];
		int tmpStatus = in.readInt();
		this.status = tmpStatus == -1 ? null : MStatus.values()[tmpStatus];
		int tmpResource = in.readInt();
		this.resource = tmpResource == -1 ? null : MResource.values()[tmpResource];
		this.startTime = in.readLong();
		this.endTime = in.readLong();
	}

	public static final Creator<MeetingMember> CREATOR = new Creator<MeetingMember>() {
		@Override
		public MeetingMember createFromParcel(Parcel source) {
			return new MeetingMember(source);
		}

		@Override
		public MeetingMember[] newArray(int size) {
			return new MeetingMember[size];
		}
	};
}
