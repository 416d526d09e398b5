/*
 * Keeps the ordered list of camera tiles for the video wall, with the main camera held apart in
 * mainEntry. The singleton registers with the member and video dispatchers and reloads on
 * creation. After that, each synchronized event handler patches entries and enteredCameras, the
 * set of the same cameras that duplicate checks consult. Tiles come from opened cameras of entered
 * members who did not join by phone, with profiles loaded in one batch. After a change it calls
 * CameraChangeNotifier, and readers fetch slices through getPage.
 */
package com.torvodex.meetinglib.utils;

import com.torvodex.coreum.meeting.member.IMemberListener;
import com.torvodex.coreum.meeting.member.MeetingMember;
import com.torvodex.coreum.meeting.member.MemberManager;
import com.torvodex.coreum.meeting.video.IVideoListener;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoManager;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MemberListenerDispatcher;
import com.torvodex.meetinglib.VideoEventDispatcher;
import com.torvodex.meetinglib.video.VideoModule;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VideoWallManager implements IMemberListener, IVideoListener {
	private static VideoWallManager instance = null;
	final Logger logger = Logger.getLogger(VideoWallManager.class.getName());
	/**
	 * Tile for the current main camera; it stays out of entries and is used to skip that camera
	 * when tiles are added.
	 */
	VideoEntry mainEntry = null;
	Vector<VideoEntry> entries = new Vector<VideoEntry>();
	/**
	 * Holds the same cameras as entries and is used for membership tests; each path that changes
	 * entries also updates it or calls syncEnteredCameras.
	 */
	Set<UserCameraID> enteredCameras = new HashSet<UserCameraID>();
	/**
	 * Looked up once when the manager is created; isCameraOpen asks it whether a camera is open.
	 */
	VideoModule videoModule = (VideoModule)(MeetingManager.getInstance().getMeetingModule(MeetingManager.MeetingModules.VIDEO)) ;

	/**
	 * One slice of entries for display; pageIndex counts from 1 and items holds at most pageSize
	 * entries.
	 */
	public class VideoPage {
		int total;
		int pageSize;
		int pageIndex;
		int pageCount;
		Vector<VideoEntry> items;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public int getPageCount() {
			return pageCount;
		}

		public void setPageCount(int pageCount) {
			this.pageCount = pageCount;
		}

		public Vector<VideoEntry> getItems() {
			return items;
		}

		public void setItems(Vector<VideoEntry> items) {
			this.items = items;
		}

	}

	/**
	 * Registers for member and video events, then fills the wall from the current meeting state.
	 */
	private VideoWallManager() {
		MemberListenerDispatcher.getInstance().addListener(this);
		VideoEventDispatcher.getInstance().addListener(this);
		reload();
	}

	public static VideoWallManager getInstance() {
		if (instance == null)
			instance = new VideoWallManager();
		return instance;
	}

	/**
	 * Returns null for a zero or negative index or size. For example, 7 entries with size 3 and
	 * index 3 give pageCount 3, start 6, and end 9 clamped to 7, so one item; index 5 starts at
	 * 12, past the end, and yields no items.
	 */
	public synchronized VideoPage getPage(int index, int pageSize) {
		if (pageSize <= 0 || index <= 0)
			return null;
		VideoPage page = new VideoPage();
		page.setTotal(entries.size());
		page.setPageSize(pageSize);
		page.setPageCount((int) Math.ceil((page.getTotal() * 1.0)
				/ (pageSize * 1.0)));
		page.setPageIndex(index);
		int start = (index - 1) * (pageSize);
		Vector<VideoEntry> pageEntries = new Vector<VideoEntry>();
		int end = start + pageSize;
		if (end >= entries.size())
			end = entries.size();
		
		for (int i = start; i < end; i++) {
			pageEntries.add(entries.get(i));
		}
		page.setItems(pageEntries);
		return page;
	}

	/**
	 * Has no effect unless this client is host. When the session user enters, the wall is fully
	 * reloaded. For another member not entered by phone, their opened cameras that are neither
	 * listed nor the main camera are appended, and listeners are notified even if nothing was
	 * added.
	 */
	@Override
	public synchronized void onEnter(MeetingMember member) {
		String sessionUserJid = MeetingConfig.getInstance().getSessionConfig()
				.getJid();
		logger.debug("user enter:" + member.toString());
		boolean hasChange = false;
		if (sessionUserJid.equals(MeetingUtils.getInstance().getBareJid(member.getJid()))
				&& MemberManager.isHost()) {
			reload();
			hasChange = true;
		} else if (!sessionUserJid
				.equals(MeetingUtils.getInstance().getBareJid(member.getJid()))
				&& MemberManager.isHost()) {
			if(member.isPhoneEntered)
				return ;
			Vector<UserCameraID> cameras = new Vector<UserCameraID>();
			// This local list shadows the field, so the field is reached through
			// this.enteredCameras below.
			Vector<UserCameraID> enteredCameras = new Vector<UserCameraID>();
			VideoManager.getAllOpenedCamera(member.getJid(), enteredCameras);
			if (enteredCameras.size() > 0) {
				for (UserCameraID camera : enteredCameras) {
					if (!this.enteredCameras.contains(camera)
							&& !(mainEntry != null && camera.equals(mainEntry.getCamera()))) {
						logger.debug("user add:"+camera.toString());
						cameras.add(camera);
					}
				}
			}
			Vector<VideoEntry> entries = buildEntries(cameras);
			for (VideoEntry entry : entries) {
				logger.debug("user added:"+entry.getCamera().toString());
				this.entries.add(entry);
				this.enteredCameras.add(entry.getCamera());
			}
			hasChange = true;
		}
		if (hasChange)
			CameraChangeNotifier.getInstance().notifyCameraChanged();
	}

	/**
	 * Drops every tile whose bare jid equals the member's bare jid, removing all of that member's
	 * cameras at once. The jid argument is replaced by the member's own jid, which lets onReplace
	 * pass null. Phone entries are skipped.
	 */
	@Override
	public synchronized void onLeft(String jid, MeetingMember member) {
		logger.debug("user left:" + member.toString());
		boolean hasChange = false;
		if(member.isPhoneEntered)
			return;
		jid = member.getJid();

		Iterator<VideoEntry> it = entries.iterator();
		while (it.hasNext()) {
			VideoEntry entry = it.next();
			if (MeetingUtils.getInstance().getBareJid(entry.getJid()).equals(MeetingUtils.getInstance().getBareJid(jid))) {
				logger.debug("user remove:"+entry.getCamera().toString());
				it.remove();
				enteredCameras.remove(entry.getCamera());
				hasChange = true;
			}
		}
		if (hasChange)
			CameraChangeNotifier.getInstance().notifyCameraChanged();

	}

	/**
	 * Performs the same removal as onLeft for a kicked member, without logging.
	 */
	@Override
	public synchronized void onKickout(String jid, MeetingMember member) {
		boolean hasChange = false;
		if(member.isPhoneEntered)
			return;
		jid = member.getJid();

		Iterator<VideoEntry> it = entries.iterator();
		while (it.hasNext()) {
			VideoEntry entry = it.next();
			if (MeetingUtils.getInstance().getBareJid(entry.getJid()).equals(
					MeetingUtils.getInstance().getBareJid(jid))) {
				it.remove();
				enteredCameras.remove(entry.getCamera());
				hasChange = true;
			}
		}
		if (hasChange)
			CameraChangeNotifier.getInstance().notifyCameraChanged();
	}

	/**
	 * Handled as the old member leaving followed by the new one entering, and each step may notify
	 * on its own.
	 */
	@Override
	public synchronized void onReplace(MeetingMember left, MeetingMember enter) {
		onLeft(null, left);
		onEnter(enter);
	}

	/**
	 * Reloads only when newAuth is 1 for the session user while this client is host; other changes
	 * are ignored.
	 */
	@Override
	public synchronized void onActorChange(String jid, byte oldAuth,
			byte newAuth) {
		boolean hasChange = false;
		String sessionUserJid = MeetingConfig.getInstance().getSessionConfig()
				.getJid();
		if (newAuth == 1
				&& sessionUserJid.equals(MeetingUtils.getInstance().getBareJid(jid))
				&& MemberManager.isHost()) {
			reload();
			hasChange = true;
		}
		if (hasChange)
			CameraChangeNotifier.getInstance().notifyCameraChanged();
	}

	/**
	 * Clears state, reads the main camera, and collects the opened cameras of each entered
	 * non-phone member except the main one, in order. It then builds the tiles, builds mainEntry
	 * if the main camera is valid, and drops duplicate tiles.
	 */
	public synchronized void reload() {
		clear();
		UserCameraID mainCamera = new UserCameraID();
		VideoManager.getMainCamera(mainCamera);
		Vector<UserCameraID> cameras = new Vector<UserCameraID>();
		Vector<MeetingMember> members = new Vector<MeetingMember>();
		MemberManager.getEnteredMembers(members);
		for (MeetingMember member : members) {
			if(member.isPhoneEntered)
				continue ;
			Vector<UserCameraID> memberCameras = new Vector<UserCameraID>();
			VideoManager.getAllOpenedCamera(member.getJid(), memberCameras);
			if (memberCameras.size() > 0) {
				for (UserCameraID camera : memberCameras) {
					if (mainCamera != null && camera.equals(mainCamera))
						continue;
					cameras.add(camera);
				}
			}
		}
		this.entries = buildEntries(cameras);
		if (mainCamera != null && mainCamera.isValid())
			mainEntry = buildEntry(mainCamera);
		syncEnteredCameras();
	}

	private void clear() {
		mainEntry = null;
		entries.clear();
		enteredCameras.clear();
	}

	/**
	 * Looks up profiles once for the distinct bare jids of the valid cameras, then makes one tile
	 * per valid camera in input order. A member without a loaded profile gets placeholder name,
	 * phone and avatar strings. The lookup may block for up to ten seconds.
	 */
	private Vector<VideoEntry> buildEntries(Vector<UserCameraID> cameras) {
		Set<String> userSet = new HashSet<String>();
		for (UserCameraID camera : cameras) {
			if (camera.isValid())
				userSet.add(MeetingUtils.getInstance()
						.getBareJid(camera.getJidMember()));
		}

		Set<UserInfo> infos = MeetingUtils.getInstance().getUserInfos2(userSet);
		Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();
		for (UserInfo info : infos) {
			userMap.put(info.getJid(), info);
		}
		Vector<VideoEntry> entries = new Vector<VideoEntry>();
		for (UserCameraID camera : cameras) {
			if (!camera.isValid())
				continue;
			UserInfo userInfo = userMap.get(MeetingUtils.getInstance()
					.getBareJid(camera.getJidMember()));
			VideoEntry entry = new VideoEntry();
			entry.setCamera(camera);
			entry.setJid(MeetingUtils.getInstance().getBareJid(camera.getJidMember()));
			if (userInfo == null) {
				entry.setName("unkown");
				entry.setPhone("unkown");
				entry.setAvatar("http://unkown");
			} else {
				entry.setName(userInfo.getName());
				entry.setPhone(userInfo.getPhoneNum());
				entry.setAvatar(userInfo.getAvatar());
			}
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * Single-camera form of buildEntries; returns null for an invalid camera or when no tile
	 * results.
	 */
	private VideoEntry buildEntry(UserCameraID camera) {
		if (!camera.isValid()) {
			return null;
		}
		Vector<UserCameraID> cameras = new Vector<UserCameraID>();
		cameras.add(camera);
		Vector<VideoEntry> entries = buildEntries(cameras);
		if (entries == null || entries.size() == 0)
			return null;
		return entries.get(0);
	}

	/**
	 * Rebuilds the set from entries and removes any later tile whose camera is already present,
	 * keeping the first; for example, tiles for cameras A, B, A become A, B.
	 */
	private void syncEnteredCameras() {
		enteredCameras.clear();
		Iterator<VideoEntry> it = entries.iterator();
		while (it.hasNext()) {
			VideoEntry entry = it.next();
			if (enteredCameras.contains(entry.getCamera())) {
				it.remove();
				continue;
			}
			enteredCameras.add(entry.getCamera());
		}
	}

	/**
	 * If the new main camera is on the wall, its tile is replaced in place by the old main
	 * camera's tile when that camera is valid and still open, and removed otherwise. If it is not
	 * on the wall, a valid old main camera that is also absent is appended. mainEntry becomes null
	 * for an invalid new camera.
	 */
	@Override
	public synchronized void onMainVideoChange(UserCameraID oldMainCamera,
			UserCameraID newMainCamera) {

		mainEntry = buildEntry(newMainCamera);
		
		/* remove a camera which will be main camera*/

		boolean hasChange = false;
		VideoEntry oldMainEntry = buildEntry(oldMainCamera);

		if (newMainCamera.isValid()
				&& enteredCameras.contains(newMainCamera)) {
			enteredCameras.remove(newMainCamera) ;
			for (int i = 0; i < entries.size(); i++) {
				VideoEntry entry = entries.get(i);
				UserCameraID camera = entry.getCamera();
				if (!camera.equals(newMainCamera)) {
					continue;
				}
				if (oldMainEntry == null || !oldMainCamera.isValid()) {
					entries.remove(i);
				} else if (isCameraOpen(oldMainCamera)) {
					entries.set(i, oldMainEntry);
					enteredCameras.add(oldMainCamera);
				} else
					entries.remove(i);
				hasChange = true;
				break;
			}
		}else if(oldMainCamera.isValid() && !enteredCameras.contains(oldMainCamera)){
			entries.add(oldMainEntry) ;
			enteredCameras.add(oldMainCamera);
			hasChange = true ;
		}
		if (hasChange) {
			CameraChangeNotifier.getInstance().notifyCameraChanged();
		}
	}

	/**
	 * The do/while(false) runs once, and break leaves after the open case. Turning open removes
	 * the member's tiles and re-adds their opened cameras other than the main one. Going from open
	 * to any other status removes the tiles. Other transitions notify nobody.
	 */
	@Override
	public synchronized void onVideoStatus(String jidMember, int oldStatus,
			int newStatus) {
		boolean hasChange = false;
		do {
			if (newStatus == VideoManager.VIDEO_STATUS_OPEN) {
				removeEntriesOf(jidMember);
				hasChange = true;
				// add the member's opened cameras that are not listed yet
				Vector<UserCameraID> toBeAdd = new Vector<UserCameraID>();
				Vector<UserCameraID> opened = new Vector<UserCameraID>();
				VideoManager.getAllOpenedCamera(jidMember, opened);
				if (opened.size() > 0) {
					for (UserCameraID camera : opened) {
						if (mainEntry != null && camera.equals(mainEntry.getCamera()))
							continue;
						if (enteredCameras.contains(camera))
							continue;
						toBeAdd.add(camera) ;
					}
				}
				if(toBeAdd.size()>0)
				{
					Vector<VideoEntry> added = buildEntries(toBeAdd) ;
					entries.addAll(added) ;
					hasChange = true ;
					// Registers the new tiles' cameras in the set, which addAll does not do, and
					// drops any repeated camera.
					syncEnteredCameras() ;
				}
				break;
			} else {
				if (oldStatus == VideoManager.VIDEO_STATUS_OPEN) {
					removeEntriesOf(jidMember);
					hasChange = true;
				}
			}
		} while (false);
		if (hasChange)
			CameraChangeNotifier.getInstance().notifyCameraChanged();
	}

	/**
	 * Reconciles one member's tiles with their opened cameras: tiles for cameras no longer open
	 * are removed, and opened cameras not yet listed and not main are appended. Listeners are
	 * notified every time, even when nothing changed.
	 */
	@Override
	public synchronized void onDefaultCameraChange(String jidMember,
			short idDefault) {
		Vector<UserCameraID> cameras = new Vector<UserCameraID>();
		Vector<UserCameraID> opened = new Vector<UserCameraID>();
		VideoManager.getAllOpenedCamera(jidMember, opened);
		removeClosedCameras(jidMember, opened);
		if (opened.size() > 0) {
			for (UserCameraID camera : opened) {
				if (mainEntry!=null && camera.equals(mainEntry.getCamera()))
					continue;
				if (enteredCameras.contains(camera))
					continue;
				cameras.add(camera);
			}
		}

		if (cameras.size() > 0) {
			Vector<VideoEntry> added = buildEntries(cameras);
			entries.addAll(added);
			syncEnteredCameras();
		}
		CameraChangeNotifier.getInstance().notifyCameraChanged();
	}

	/**
	 * Same reconciliation as onDefaultCameraChange, run when a member's camera count changes.
	 */
	@Override
	public synchronized void onCameraNumberChange(String jidMember) {
		// remove closed cameras
		// add opened cameras
		Vector<UserCameraID> cameras = new Vector<UserCameraID>();
		Vector<UserCameraID> opened = new Vector<UserCameraID>();
		VideoManager.getAllOpenedCamera(jidMember, opened);
		removeClosedCameras(jidMember, opened);
		if (opened.size() > 0) {
			for (UserCameraID camera : opened) {
				if (mainEntry!=null && camera.equals(mainEntry.getCamera()))
					continue;
				if (enteredCameras.contains(camera))
					continue;
				cameras.add(camera);
			}
		}
		if (cameras.size() > 0) {
			Vector<VideoEntry> added = buildEntries(cameras);
			entries.addAll(added);
			syncEnteredCameras();
		}
		CameraChangeNotifier.getInstance().notifyCameraChanged();
	}

	/**
	 * Removes all of a member's tiles by comparing stored bare jids with the argument's bare jid,
	 * keeping the set in step.
	 */
	private void removeEntriesOf(String jidMember) {
		String jid = MeetingUtils.getInstance().getBareJid(jidMember);
		Iterator<VideoEntry> it = entries.iterator();
		while (it.hasNext()) {
			VideoEntry entry = it.next();
			if (entry.getJid().equals(jid)) {
				it.remove();
				enteredCameras.remove(entry.getCamera());
			}
		}
	}

	/**
	 * Removes only the member's tiles whose camera is absent from opened, using UserCameraID
	 * equality through a hash set.
	 */
	private void removeClosedCameras(String jidMember, Vector<UserCameraID> opened) {
		String jid = MeetingUtils.getInstance().getBareJid(jidMember);
		Set<UserCameraID> openSet = new HashSet<UserCameraID>();
		openSet.addAll(opened);
		Iterator<VideoEntry> it = entries.iterator();
		while (it.hasNext()) {
			VideoEntry entry = it.next();
			if (entry.getJid().equals(jid)) {
				if (!openSet.contains(entry.getCamera())) {
					it.remove();
					enteredCameras.remove(entry.getCamera());
				}
			}
		}
	}

	private boolean isCameraOpen(UserCameraID mainCamera) {
		return videoModule.isOpen(mainCamera) ;
	}

	/**
	 * The callbacks from here on do nothing, so these events leave the wall unchanged.
	 */
	@Override
	public void onMemberCameraData(UserCameraID camera) {

	}

	@Override
	public void onSetHostFailure(String jid) {

	}

	@Override
	public void onStartVideoWall(boolean started, String jid) {

	}

	@Override
	public void onUpdateVideoLayout(int layout) {

	}

	@Override
	public void onUpdateVideoWall(Vector<UserCameraID> cameras) {

	}

	@Override
	public void openDeviceResult(String device, boolean success) {

	}

	@Override
	public void onKickoutFailure(String jid) {

	}

	@Override
	public void onSetVideoPolling(boolean enabled, int interval) {

	}

	@Override
	public void onWatchVideosPause() {

	}

	@Override
	public void onRefuseOpenVideo(String jid) {
		
	}

	@Override
	public void onRequestOpenVideo(String jid) {
		
	}

}
