/*
 * Tracks outstanding video calls with one timeout timer per callee, and reports calls left
 * unanswered to registered listeners as timeout rejections. startRejectTimers arms a task for each
 * video callee, keyed by the account after MeetingUtils.getBareJid, and callTimers is the state
 * every path shares. cancelRejectTimers, and session events for a rejection, a cancellation or a
 * video member leaving, cancel and remove that entry. When a task fires, it checks under the
 * manager's lock that it is still the current entry, then notifies each RejectListener and removes
 * itself. After construction, every change to callTimers happens while holding the singleton's
 * monitor.
 */
package com.torvodex.meetinglib.session;

import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingManager.MeetingModules;
import com.torvodex.meetinglib.MeetingSets.EType;
import com.torvodex.meetinglib.MeetingSets.ExitReason;
import com.torvodex.meetinglib.MeetingSets.MLoginStatus;
import com.torvodex.meetinglib.MeetingSets.MResource;
import com.torvodex.meetinglib.MeetingSets.RejectType;
import com.torvodex.meetinglib.SessionCommand;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.Vector;

public class CallRejectManager implements MeetingSessionListener {
	
	private static CallRejectManager instance;
	/**
	 * Live timers keyed by normalised account. A key is present only while its timeout is armed
	 * and has not yet fired, been rejected, been cancelled or been stopped.
	 */
	Map<String,RejectTimerTask> callTimers;
	Map<String,RejectTimerTask> pendingTimers;
	SessionModule sessionModule ;
	List<RejectListener> rejectListeners;
	
	// time to wait for an answer before a call is reported as rejected by timeout
	Long timeoutMillis = 65000l;
	
	/**
	 * Private, so all access goes through getInstance. The SESSION module must already be
	 * available from MeetingManager, because the constructor casts it and registers itself as a
	 * listener.
	 */
	private CallRejectManager()
	{
		callTimers = new HashMap<String,RejectTimerTask>();
		pendingTimers = new HashMap<String,RejectTimerTask>();
		rejectListeners = new ArrayList<CallRejectManager.RejectListener>();
		sessionModule = (SessionModule) MeetingManager.getInstance().getMeetingModule(MeetingModules.SESSION);
		sessionModule.addListener(this);
	}
	
	/**
	 * Creates the manager lazily on the first call, which is also when it starts receiving session
	 * events.
	 */
	public static CallRejectManager getInstance()
	{
		if(instance == null)
		{
			instance = new CallRejectManager();
		}
		return instance;
	}
	
	/**
	 * Only VIDEO entries arm timers, and callId is stored in each task for later reporting.
	 * Starting again for an account that is already being timed cancels the old task and begins a
	 * full 65-second countdown anew with a fresh task.
	 */
	public synchronized void startRejectTimers(Map<EType, Set<String>> callList , String callId)
	{
		Set<String> calls;
		for(EType type : callList.keySet())
		{
			calls = callList.get(type);
			if(type.equals(EType.VIDEO))
			{
				for(String onecall : calls)
				{
					String account = MeetingUtils.getInstance().getBareJid(onecall);
					if(callTimers.containsKey(account))
					{
						callTimers.get(account).cancel();
					}
					callTimers.put(account, new RejectTimerTask(type, callId, account));
					TaskExecutor.getInstance().schedule(callTimers.get(account), timeoutMillis);
					
				}
			}
			else if(type.equals(EType.PHONE))
			{
				
			}
		}
		
	}
	
	/**
	 * Stops and forgets the timers of the listed VIDEO accounts. Accounts with no timer are
	 * skipped.
	 */
	public synchronized void cancelRejectTimers(Map<EType, Set<String>> callList , String callId)
	{
		Set<String> calls;
		for(EType type : callList.keySet())
		{
			calls = callList.get(type);
			if(type.equals(EType.VIDEO))
			{
				for(String onecall : calls)
				{
					String account = MeetingUtils.getInstance().getBareJid(onecall);
					if(callTimers.containsKey(account))
					{
						callTimers.get(account).cancel();
						callTimers.remove(account);
					}
				}
			}
			else if(type.equals(EType.PHONE))
			{
				
			}
		}
		
	}
	
	public class RejectTimerTask extends TimerTask
	{
		EType type ;
		String meetingId;
		String account;
		public RejectTimerTask( EType type,String meetingId ,String account) {
			this.type = type;
			this.meetingId = meetingId;
			this.account = account;
		}

		@Override
		public void run() {
			// Locks the same monitor as the manager's synchronized methods, so firing cannot
			// interleave with a start, a cancel or a session event.
			synchronized (CallRejectManager.getInstance()) {
				// A task that was cancelled or replaced just as it began running is no longer the
				// map's entry for its account, so it exits without reporting.
				if(callTimers.get(account) != this)
				{
					return;
				}
				// Listeners run while the lock is held. Each receives the call id that was given
				// to startRejectTimers, along with RejectType.TIMEOUT.
				for(RejectListener rejectListener : rejectListeners)
				{
					rejectListener.onReject(EType.VIDEO, meetingId, account, RejectType.TIMEOUT);
				}
				if(type.equals(EType.VIDEO))
				{
					callTimers.remove(account);
				}
			}
		}
		
	}

	@Override
	public void onMemberExited(String meetingId, ExitReason reason) {
		
	}

	@Override
	public void onLoginStatusChanged(String account, MLoginStatus status) {
		
	}

	@Override
	public void onMemberUpdated(String meetingId, MeetingMember meetingMember) {
		
	}

	@Override
	public void onSubjectChanged(String meetingId, String subject) {
		
	}

	@Override
	public void onMemberInvited(String meetingId, String account, MeetingMember meetingMember) {
		
	}

	/**
	 * A rejection from the callee stops that account's timer, so no timeout is reported
	 * afterwards.
	 */
	@Override
	public synchronized void onCallRejected(String account, String meetingId, RejectType rejectType) {
		String account_ = MeetingUtils.getInstance().getBareJid(account);
		if(callTimers.containsKey(account_))
		{
			callTimers.get(account_).cancel();
			callTimers.remove(account_);
		}
	}
	
	@Override
	public synchronized void onCallCancelled(String account, String meetingId) {
		String account_ = MeetingUtils.getInstance().getBareJid(account);
		if(callTimers.containsKey(account_))
		{
			callTimers.get(account_).cancel();
			callTimers.remove(account_);
		}
	}

	@Override
	public void onMeetingOpened(String meetingId, String subject, String hostjid) {
		
	}

	@Override
	public void onMembersAdded(String meetingId, Vector<MeetingMember> meetingMembers) {
		
	}

	@Override
	public void onMemberJoined(String meetingId) {
		
	}

	@Override
	public synchronized void onHostAssigned(String meetingId, String account) {
		
	}

	@Override
	public void onModeChanged(int mode) {
		
	}

	/**
	 * Only VIDEO members have timers, so phone members leaving are ignored.
	 */
	@Override
	public synchronized void onMemberLeft(MeetingMember meetingMember) {
		if(meetingMember.getType().equals(EType.VIDEO))
		{
			String account = MeetingUtils.getInstance().getBareJid(meetingMember.getAccount());
			if(callTimers.containsKey(account))
			{
				callTimers.get(account).cancel();
				callTimers.remove(account);
			}
		}
	}

	@Override
	public void onMeetingClosed(String meetingId) {
		
	}

	@Override
	public void onHostChanged(MeetingMember oldMeetingHost, MeetingMember newMeetingHost) {
		
	}

	@Override
	public void onMemberCountChanged(int memberCount) {
		
	}

	public synchronized void addRejectListener(RejectListener rejectListener)
	{
		rejectListeners.add(rejectListener);
	}
	
	/**
	 * Implemented by code that wants to learn of calls left unanswered until the timeout.
	 */
	public interface RejectListener
	{
		public void onReject(EType type ,String callId, String account, RejectType rejectType);
	}

	@Override
	public void onCallTimeout(String account, String meetingId) {

	}

	@Override
	public void onCallAccepted(String account, String meetingId) {

	}

	@Override
	public void onResourceChanged(MResource mResource) {

	}

	@Override
	public void onMeetingsListed(Set<MeetingInfo> meetingInfos) {

	}

	@Override
	public void onMemberStatusChanged(String account, int status) {

	}

	@Override
	public void onSessionReset() {

	}

	@Override
	public void onCommandReceived(SessionCommand command) {

	}
}
