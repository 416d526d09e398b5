/*
 * Bridges two event sources to the application's ScreenShareListeners. start() registers this
 * object with BoxmateListenerDispatcher, so boxmate connect, share-request, screen-data and
 * offline events reach the IBoxmateListener methods. It also registers an adapter with
 * ScreenShareListenerDispatcher for share start, stop and decoded-frame updates; stop()
 * unregisters both. Commands such as startShare, requestScreen and stopShare go straight to
 * BoxmateManager. Each forwarding loop catches and discards exceptions per listener, so one
 * failing listener does not keep the rest from being called.
 */
package com.torvodex.meetinglib.screenshare;

import android.content.Context;
import android.graphics.Rect;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.coreum.meeting.boxmate.BoxmateManager;
import com.torvodex.coreum.meeting.boxmate.IBoxmateListener;
import com.torvodex.coreum.meeting.boxmate.RGBData;
import com.torvodex.coreum.meeting.screenshare.IScreenShareListener;
import com.torvodex.coreum.meeting.screenshare.MarkData;
import com.torvodex.coreum.meeting.screenshare.MarkID;
import com.torvodex.coreum.meeting.screenshare.ScreenShareInfo;
import com.torvodex.coreum.meeting.screenshare.ScreenShareManager;
import com.torvodex.coreum.util.YImage;
import com.torvodex.coreum.util.YSize;
import com.torvodex.meetinglib.BoxmateListenerDispatcher;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ScreenShareListenerDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenShareModuleDefault implements IBoxmateListener , ScreenShareModule {
	private static ScreenShareModuleDefault instance = null;
	private String name = "ScreenShareModule";

	private ScreenShareListenerAdapter subIScreenShareListener;
	/**
	 * A copy-on-write list lets listeners be added or removed while a dispatch loop walks it; each
	 * loop sees the list as it was when the loop began.
	 */
	List<ScreenShareListener> listeners = new CopyOnWriteArrayList<ScreenShareListener>();
	/**
	 * Sequence number for screen requests: startShare resets it to 1, and every request takes the
	 * current value and then increments it.
	 */
	AtomicInteger snNumber = new AtomicInteger(1);
	private boolean bstop = false;

	public static ScreenShareModuleDefault getInstance() {
		if (instance == null) {
			instance = new ScreenShareModuleDefault();
		}
		return instance;
	}

	@Override
	public boolean startBoxmateServer(MeetingSets.ScreenShareMode type, String port) {
		// The update location and client versions from MeetingConfig are given to BoxmateManager
		// before the server starts. The mode's value, the port string and the app's package name
		// are passed along, and BoxmateManager's result is returned as is.
		MeetingConfig.ScreenShareConfig ssCfg = MeetingConfig.getInstance()
				.getScreenShareConfig();
		BoxmateManager.setUpdateInfo(ssCfg.getUpdateUrl(), ssCfg.getPcVer(),
				ssCfg.getMacVer());
		return BoxmateManager.startBoxmateServer(type.getValue(), port,
				MeetingManager.getInstance().getContext().getPackageName());
	}

	@Override
	public void stopBoxmateServer() {
		BoxmateManager.stopBoxmateServer();
	}

	@Override
	public void startShare() {
		BoxmateManager.startShareSuccess("111");
		bstop = false;
		snNumber = new AtomicInteger(1);
		// With the counter just reset, this first request is numbered 1 and the next requestScreen
		// call uses 2.
		BoxmateManager.requestScreen(snNumber.getAndIncrement(), true);
	}

	@Override
	public void rejectShare() {
		BoxmateManager.startShareFail(0);
	}

	@Override
	public void requestLastFrame() {
		BoxmateManager.requestLastFrame();
	}

	@Override
	public void stopShare() {
		BoxmateManager.stopScreenShare();
		bstop = true;
	}

	@Override
	public boolean isStarted() {
		// Reads the state from ScreenShareManager, not from BoxmateManager.
		return ScreenShareManager.isStarted();
	}

	@Override
	public void addListener(ScreenShareListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ScreenShareListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void requestScreen(boolean bscreenRequest) {
		BoxmateManager.requestScreen(snNumber.getAndIncrement(),
				bscreenRequest);
	}

	/**
	 * Every method is empty, so a subclass overrides only the events it needs. The one built in
	 * start() overrides onUpdateFameData, onStart and onStop and ignores the rest.
	 */
	public class ScreenShareListenerAdapter implements IScreenShareListener {

		@Override
		public void onStart(ScreenShareInfo info) {

		}

		@Override
		public void onStop(String sharer) {

		}

		@Override
		public void onSendBuffer(int iEmptyCount) {

		}

		@Override
		public void onUpdateFrameRate(float fSendFrameRate, float fReceiveFrameRate) {

		}

		@Override
		public void onUpdateFameData(String userID, Rect rMapRectInfo) {

		}

		@Override
		public void onCallFailure(int iConfID, int iErrCode) {

		}

		@Override
		public void onCallSuccess(int iConfID) {

		}

		@Override
		public void onStartMark(String sScreenOnwerID) {

		}

		@Override
		public void onStopMark(String sScreenOnwerID) {

		}

		@Override
		public void onEnableOtherMark(String sScreenOnwerID, boolean bEnable) {

		}

		@Override
		public void onSendMarkData(MarkData markData) {

		}

		@Override
		public void onGetAllMarkDataResponse(Vector<MarkData> vetMarkData) {

		}

		@Override
		public void onRemoveMark(String sScreenOnwerID, Vector<MarkID> vetMarkID) {

		}

		@Override
		public void onClearAllMark() {

		}

		@Override
		public void onRequestMark(String sScreenOnwerID) {

		}

		@Override
		public void onCancelMarkRequest(String sScreenOnwerID) {

		}

		@Override
		public void onCtrlAllowState(boolean bCanRemoteCtrl) {

		}

		@Override
		public void onRequestCtrlRight(String sUserID) {

		}

		@Override
		public void onGiveCtrlRight(String sScreenOwnerID, String sUserID) {

		}

		@Override
		public void onReleaseCtrlRight(String sScreenOwnerID, String sUserID) {

		}

		@Override
		public void onTempSetRemoteCtrlState(String sUserID, boolean bCanRemoteCtrl) {

		}

		@Override
		public void onRejctCtrlRequest(String sScreenOwnerID, String sUserID, int iRejectType) {

		}

		@Override
		public void onCancelCtrlRequest(String sUserID) {

		}

		@Override
		public void onCatchScreen() {

		}

		@Override
		public void getSrcPictureResponse(String userID, YSize sizePc) {

		}

		@Override
		public void onBoxmateConnectRequest(String boxmateNO, int boxmatePort) {

		}

		@Override
		public void onBoxmateClientOffline() {

		}

		@Override
		public void onMousePosition(String sUserNumber, int iMousePositionX, int iMousePositionY) {

		}

	}

	@Override
	public void start() {
		// Registering this object is what makes the IBoxmateListener methods below receive events.
		BoxmateListenerDispatcher.getInstance().addListener(this);
		subIScreenShareListener = new ScreenShareListenerAdapter() {
			@Override
			public void onUpdateFameData(String userID, Rect rMapRectInfo) {
				// One frame is decoded per update, and the same YImage instance goes to every
				// listener, flagged as a screen request.
				YImage image = new YImage();
				ScreenShareManager.getDecodeImage(image);
				// The for-each walks a snapshot of the listeners, so one added or removed during
				// dispatch does not break the loop.
				for (ScreenShareListener listener : listeners) {
					try {
						listener.onFrameReceived(image, true);
					} catch (Exception ex) {
					}
				}
			}

			@Override
			public void onStart(ScreenShareInfo info) {
				for (ScreenShareListener listener : listeners) {
					try {
						// Only the sharer from the info object is forwarded; the name argument is
						// an empty string.
						listener.onShareStarted(info.getSharer(), "");
					} catch (Exception ex) {
					}
				}
			}

			@Override
			public void onStop(String sharer) {
				for (ScreenShareListener listener : listeners) {
					try {
						listener.onShareStopped(sharer);
					} catch (Exception ex) {
					}
				}
			}

		};
		ScreenShareListenerDispatcher.getInstance().addListener(subIScreenShareListener);
	}

	@Override
	public void stop() {
		BoxmateListenerDispatcher.getInstance().removeListener(this);
		// Undoes both registrations made in start().
		ScreenShareListenerDispatcher.getInstance().removeListener(subIScreenShareListener);
	}

	@Override
	public void initial(Context ctx, ClientManager clientmgr) {

	}

	@Override
	public void destroy() {

	}

	@Override
	public String getModuleName() {
		return name;
	}

	@Override
	public void onConnectRequest(String boxmateNO, int boxmatePort) {
		for (ScreenShareListener listener : listeners) {
			try {
				listener.onConnectRequested(boxmateNO, boxmatePort);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onStartShareRequest() {
		for (ScreenShareListener listener : listeners) {
			try {
				listener.onStartShareRequested();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onScreenData(RGBData rgbData, boolean bScreenRequest) {
		// Frames with bScreenRequest false are dropped without reaching any listener.
		if (bScreenRequest) {
			for (ScreenShareListener listener : listeners) {
				try {
					// The conversion runs inside the loop, so each listener gets its own YImage
					// built from the same RGBData.
					listener.onFrameReceived(transformRGBData2YImage(rgbData),
							bScreenRequest);
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onStopShareRequest() {
		for (ScreenShareListener listener : listeners) {
			try {
				listener.onStopShareRequested();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onClientOffline() {
		bstop = true;
		for (ScreenShareListener listener : listeners) {
			try {
				listener.onClientOffline();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Width and height are taken from the rectangle carried in the RGBData, and its buffer is
	 * passed to setData.
	 */
	private YImage transformRGBData2YImage(RGBData rgbData) {
		YImage image = new YImage();
		image.setFormat(1);
		image.setData(rgbData._buf);
		image.setHeight(rgbData._rect.height());
		image.setWidth(rgbData._rect.width());
		return image;
	}

}
