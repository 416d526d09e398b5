/*
 * Wraps the static VideoManager calls in an instance API and passes IVideoListener events on to
 * the registered VideoEventListeners. Query methods that need a worker thread run on TaskExecutor
 * and report through a ResultCallback. The open and close operations work in three steps: they
 * register a temporary VideoListenerAdapter with VideoEventDispatcher, start the change, and then
 * wait up to 5 s on the callback's monitor. The wait ends when a matching status event arrives or
 * a direct status check finds the target state; the result is either success or a "2000001"
 * timeout. Multi-jid queries start one task per jid and gather the results in a shared map,
 * guarded by the monitor of a completion list. The relay methods receive events only after start()
 * has registered the module itself with VideoEventDispatcher.
 */
package com.torvodex.meetinglib.video;

import android.content.Context;
import android.util.Pair;

import com.torvodex.common.basecommon.ClientManager;
import com.torvodex.coreum.meeting.video.CameraInfo;
import com.torvodex.coreum.meeting.video.IVideoListener;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.meeting.video.VideoFrame;
import com.torvodex.coreum.meeting.video.VideoManager;
import com.torvodex.meetinglib.MeetingConfig;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.ResultCallback;
import com.torvodex.meetinglib.VideoEventDispatcher;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.meetinglib.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class VideoModuleDefault implements VideoModule, IVideoListener {

	/**
	 * Created on the first call to getInstance; the same object is returned after that.
	 */
	private static VideoModuleDefault instance;
	/**
	 * Copy-on-write, so the relay loops can iterate while other threads add or remove listeners
	 * without a ConcurrentModificationException.
	 */
	private List<VideoEventListener> listeners = new CopyOnWriteArrayList<VideoEventListener>();

	/**
	 * Returned unchanged by getModuleName.
	 */
	private String name = "videoModule";

	final Logger logger = Logger.getLogger(VideoModuleDefault.class.getName());

	public static VideoModuleDefault getInstance() {

		if (instance == null) {
			instance = new VideoModuleDefault();
		}

		return instance;

	}

	/**
	 * get all devices
	 * 
	 * @return devices list
	 */
	public Set<String> getAllDevices() {

		// VideoManager fills this vector in place. Copying it into a HashSet drops duplicates and
		// any order.
		Vector<String> result = new Vector<String>();
		VideoManager.getAllDeviceSID(result);

		Set<String> resultSet = new HashSet<String>();

		for (String string : result) {
			resultSet.add(string);
		}

		return resultSet;

	}

	/**
	 * set main device
	 * 
	 * @param deviceSid
	 *            device sid
	 */
	public void setMainDevice(String deviceSid) {

		VideoManager.setCurrentDevice(deviceSid);

	}

	/**
	 * getMainDevice
	 * 
	 * @return main device ID
	 */
	public String getMainDevice() {

		return VideoManager.getCurrentDevice();

	}

	/**
	 * getDeviceName
	 * 
	 * @param deviceSid
	 * @return device name
	 */
	public String getDeviceName(String deviceSid) {

		return VideoManager.getDeviceNameBySID(deviceSid);

	}

	/**
	 * Runs on TaskExecutor and passes the callback a Set of the jid's CameraInfo objects. Entries
	 * that are equal to each other collapse into one.
	 */
	public void getAllCameras(final String jid, final ResultCallback callback) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Vector<CameraInfo> cameraList = new Vector<CameraInfo>();
				VideoManager.getAllCamera(jid, cameraList);

				Set<CameraInfo> cameraSet = new HashSet<CameraInfo>();

				for (CameraInfo cameraInfo : cameraList) {
					cameraSet.add(cameraInfo);
				}

				callback.onSuccess(cameraSet);
			}
		});
	}

	/**
	 * setDefaultCamera
	 * 
	 * @param userCameraID
	 *            default camera
	 */
	public void setDefaultCamera(UserCameraID userCameraID) {

		VideoManager.setDefaultCamera(userCameraID);

	}

	/**
	 * getDefaultCamera
	 * 
	 * @param jid
	 * @return default camera
	 */
	public UserCameraID getDefaultCamera(String jid) {

		// The empty UserCameraID is filled in place by VideoManager, and that same object is
		// returned.
		UserCameraID userCameraID = new UserCameraID();
		VideoManager.getDefaultCamera(jid, userCameraID);

		return userCameraID;

	}

	/**
	 * getAllOpenedCamera
	 * 
	 * @param jids
	 *            jids
	 * @param callback
	 *            receives the opened cameras of each jid
	 */
	public void getAllOpenedCamera(final Set<String> jids, final ResultCallback<Map<String, Set<UserCameraID>>> callback) {

		// Runs a collector task that starts one query task per jid, waits until each has finished,
		// and then calls back once with every result gathered.
		TaskExecutor.getInstance().executeAsync(new Runnable() {
			@Override
			public void run() {
				final Map<String, Set<UserCameraID>> result = new HashMap<String, Set<UserCameraID>>();
				// Holds one slot per jid: 0 while that jid's task is running, 1 once it has
				// finished. The sum equals jids.size() only when every task is done. For example,
				// with 3 jids and two tasks finished, the sum is 2, so the collector keeps
				// waiting.
				final List<Integer> pending = new ArrayList<Integer>(jids.size());
				for (String jid : jids) {
					pending.add(0);
				}

				int taskNo = 0;
				for (final String jid : jids) {
					// The 1-based task number picks slot no - 1, so each task marks only its own
					// slot.
					final int no = ++taskNo;
					TaskExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							Vector<UserCameraID> userCameraIDList = new Vector<UserCameraID>();
							try {
								VideoManager.getAllOpenedCamera(jid, userCameraIDList);
								Set<UserCameraID> userCameraIDSet = new HashSet<UserCameraID>();
								for (UserCameraID userCameraID : userCameraIDList) {
									userCameraIDSet.add(userCameraID);
								}
								// The slot and the HashMap are both changed under pending's
								// monitor because HashMap is not synchronized. notify wakes the
								// collector so it can recount.
								synchronized (pending) {
									pending.set(no - 1, 1);
									result.put(jid, userCameraIDSet);
									pending.notify();
								}
							} catch (Exception e) {
								// A failed lookup still marks its slot done, so the collector does
								// not wait forever. That jid is simply left out of the result map.
								synchronized (pending) {
									pending.set(no - 1, 1);
									pending.notify();
								}
							}
						}
					});
				}

				// Recounts after each wake-up or 5 s timeout. wait releases the monitor so the
				// worker tasks can enter it. For an empty jid set the sum 0 equals size 0, so an
				// empty map is returned at once.
				while (true) {
					synchronized (pending) {
						if (MeetingUtils.getInstance().sumIntegers(pending) == jids.size()) {
							break;
						}
						try {
							pending.wait(5000);
						} catch (InterruptedException e) {
						}
					}
				}

				// Keys are the jid strings as they were passed in, not bare jids.
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * setMultiCamera
	 * 
	 * @param devices
	 *            devices to enable multicamera mode on
	 */
	public void setMultiCamera(Set<String> devices) {

		// VideoManager takes a Vector, so the set is copied into one. The mode flag passed is
		// always true.
		Vector<String> list = new Vector<String>();
		list.addAll(devices);
		VideoManager.setMultiCamera(true, list);

	}

	/**
	 * isMultiCamera
	 * 
	 * @return multicamera mode
	 */
	public boolean isMultiCamera() {

		return VideoManager.isMultiCamera();

	}

	/**
	 * openVideo
	 * 
	 * @param callback
	 */
	public void openVideo(final OperationCallback callback) {
		// Blocks a TaskExecutor thread until the caller's own video reports OPEN or 5 s pass, then
		// reports once on the callback.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// A one-element array lets the anonymous classes below write the flag. Every read
				// and write happens under the callback's monitor.
				final Integer[] done = { 0 };
				VideoListenerAdapter videoListenerAdapter = new VideoListenerAdapter() {
					@Override
					public void onVideoStatus(String sid, int oldStatus, int newStatus) {
						logger.debug("open video:" + sid + " " + oldStatus + newStatus);
						// Compares bare jids, so an event for any resource of the session's user
						// counts as our own video opening.
						if (MeetingUtils.getInstance().getBareJid(sid).equals(MeetingUtils.getInstance().getBareJid(MeetingConfig.getInstance().getSessionConfig().getJidWithResource()))
								&& newStatus == VideoManager.VIDEO_STATUS_OPEN) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				};

				// Covers the case where the video is already open, when no status-change event
				// would arrive. The check runs on another task so it cannot block this one.
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (VideoManager.getVideoStatus(MeetingConfig.getInstance().getSessionConfig().getJidWithResource()) == VideoManager.VIDEO_STATUS_OPEN) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				});

				// The listener is registered before openVideo so that a status event fired during
				// the call is not missed.
				VideoEventDispatcher.getInstance().addListener(videoListenerAdapter);
				VideoManager.openVideo();
				synchronized (callback) {
					// If a notify already happened, done is 1 and waiting is skipped. A notify
					// sent before wait would otherwise be lost and turn success into a timeout.
					if (done[0] == 0) {
						try {
							callback.wait(5000);
							// The temporary listener is removed before the outcome is reported, on
							// both the success and timeout paths.
							VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
							if (done[0] == 1) {
								callback.onSuccess();
							} else {
								callback.onError("2000001", "timeout");
							}
						} catch (InterruptedException e) {
						}
					} else if (done[0] == 1) {
						VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
						callback.onSuccess();
					}
				}

			}
		});
	}

	/**
	 * closeVideo
	 */
	public void closeVideo(final OperationCallback callback) {
		// Mirrors openVideo but waits for VIDEO_STATUS_CLOSE.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Integer[] done = { 0 };
				VideoListenerAdapter videoListenerAdapter = new VideoListenerAdapter() {
					@Override
					public void onVideoStatus(String sid, int oldStatus, int newStatus) {
						// Unlike openVideo, this compares the full sid with the jid including
						// resource, not the bare jids.
						if (sid.equals(MeetingConfig.getInstance().getSessionConfig().getJidWithResource()) && newStatus == VideoManager.VIDEO_STATUS_CLOSE) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				};

				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (VideoManager.getVideoStatus(MeetingConfig.getInstance().getSessionConfig().getJidWithResource()) == VideoManager.VIDEO_STATUS_CLOSE) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				});

				VideoEventDispatcher.getInstance().addListener(videoListenerAdapter);
				VideoManager.closeVideo();
				synchronized (callback) {
					if (done[0] == 0) {
						try {
							callback.wait(5000);
							VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
							if (done[0] == 1) {
								callback.onSuccess();
							} else {
								callback.onError("2000001", "timeout");
							}
						} catch (InterruptedException e) {
						}
					} else if (done[0] == 1) {
						VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
						callback.onSuccess();
					}
				}

			}
		});
	}

	/**
	 * refuseOpenVideo
	 */
	public void refuseOpenVideo() {

		VideoManager.refuseOpenVideo();

	}

	/**
	 * getVideoStatus
	 * 
	 * @param jids
	 * @param callback
	 *            receives the video status of each jid
	 */
	public void getVideoStatus(final Set<String> jids, final ResultCallback<Map<String, MeetingSets.VideoStatus>> callback) {

		// Uses the same one-task-per-jid gathering as getAllOpenedCamera. Each integer status is
		// turned into a MeetingSets.VideoStatus.
		TaskExecutor.getInstance().executeAsync(new Runnable() {
			@Override
			public void run() {
				final Map<String, MeetingSets.VideoStatus> result = new HashMap<String, MeetingSets.VideoStatus>();
				final List<Integer> pending = new ArrayList<Integer>(jids.size());
				for (String jid : jids) {
					pending.add(0);
				}

				int taskNo = 0;
				for (final String jid : jids) {
					final int no = ++taskNo;
					TaskExecutor.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							Vector<UserCameraID> userCameraIDList = new Vector<UserCameraID>();
							try {
								// If the status lookup or its mapping throws, the jid is marked
								// done but left out of the result map.
								MeetingSets.VideoStatus videoStatus = MeetingSets.VideoStatus.getVideoStatus(VideoManager.getVideoStatus(jid));
								synchronized (pending) {
									pending.set(no - 1, 1);
									result.put(jid, videoStatus);
									pending.notify();
								}
							} catch (Exception e) {
								synchronized (pending) {
									pending.set(no - 1, 1);
									pending.notify();
								}
							}
						}
					});
				}

				while (true) {
					synchronized (pending) {
						if (MeetingUtils.getInstance().sumIntegers(pending) == jids.size()) {
							break;
						}
						try {
							pending.wait(5000);
						} catch (InterruptedException e) {
						}
					}
				}

				callback.onSuccess(result);
			}
		});
	}

	/**
	 * openMemberVideo
	 * 
	 * @param jidMember
	 * @param callback
	 */
	public void openMemberVideo(String jidMember, final OperationCallback callback) {
		// Reduced to a bare jid once. That value is what the listener compares against, what the
		// direct status check queries, and what VideoManager receives.
		final String jid = MeetingUtils.getInstance().getBareJid(jidMember);
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Integer[] done = { 0 };
				VideoListenerAdapter videoListenerAdapter = new VideoListenerAdapter() {
					@Override
					public void onVideoStatus(String sid, int oldStatus, int newStatus) {
						logger.debug("openMemberVideo:" + sid + " " + oldStatus + newStatus);
						// The sid of an incoming event is also reduced to a bare jid before
						// comparing, so events from any resource of the member match.
						if (jid.equals(MeetingUtils.getInstance().getBareJid(sid)) && newStatus == VideoManager.VIDEO_STATUS_OPEN) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				};

				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (VideoManager.getVideoStatus(jid) == VideoManager.VIDEO_STATUS_OPEN) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				});

				VideoEventDispatcher.getInstance().addListener(videoListenerAdapter);
				VideoManager.openMemberVideo(jid);
				synchronized (callback) {
					if (done[0] == 0) {
						try {
							callback.wait(5000);
							VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
							if (done[0] == 1) {
								callback.onSuccess();
							} else {
								callback.onError("2000001", "timeout");
							}
						} catch (InterruptedException e) {
						}
					} else if (done[0] == 1) {
						VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
						callback.onSuccess();
					}
				}

			}
		});
	}

	/**
	 * closeMemberVideo
	 * 
	 * @param jidMember
	 * @param callback
	 */
	public void closeMemberVideo(String jidMember, final OperationCallback callback) {
		// Mirrors openMemberVideo but waits for VIDEO_STATUS_CLOSE on the bare jid.
		final String jid = MeetingUtils.getInstance().getBareJid(jidMember);
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Integer[] done = { 0 };
				VideoListenerAdapter videoListenerAdapter = new VideoListenerAdapter() {
					@Override
					public void onVideoStatus(String sid, int oldStatus, int newStatus) {
						if (jid.equals(MeetingUtils.getInstance().getBareJid(sid)) && newStatus == VideoManager.VIDEO_STATUS_CLOSE) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				};

				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						if (VideoManager.getVideoStatus(jid) == VideoManager.VIDEO_STATUS_CLOSE) {
							synchronized (callback) {
								done[0] = 1;
								callback.notify();
							}
						}
					}
				});

				VideoEventDispatcher.getInstance().addListener(videoListenerAdapter);
				VideoManager.closeMemberVideo(jid);
				synchronized (callback) {
					if (done[0] == 0) {
						try {
							callback.wait(5000);
							VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
							if (done[0] == 1) {
								callback.onSuccess();
							} else {
								callback.onError("2000001", "timeout");
							}
						} catch (InterruptedException e) {
						}
					} else if (done[0] == 1) {
						VideoEventDispatcher.getInstance().removeListener(videoListenerAdapter);
						callback.onSuccess();
					}
				}

			}
		});
	}

	/**
	 * setMainVideo
	 * 
	 * @param userCameraID
	 */
	public void setMainVideo(UserCameraID userCameraID) {

		// Passes the fixed value 0 and the member jid taken from the UserCameraID. No other field
		// of the camera id reaches VideoManager.
		VideoManager.setMainVideo(0, userCameraID.getJidMember());

	}

	/**
	 * getMainCamera
	 * 
	 * @param callback
	 *            receives the main camera
	 */
	public void getMainCamera(final ResultCallback callback) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// VideoManager fills this object in place before it is handed to the callback.
				UserCameraID userCameraID = new UserCameraID();
				VideoManager.getMainCamera(userCameraID);
				callback.onSuccess(userCameraID);
			}
		});
	}

	/**
	 * 第一个摄像头订阅高码流，其余订阅低码流
	 *
	 * @param cameras
	 *            camera list
	 * @param updateVideoWall
	 *            whether the video wall is updated with the camera list
	 */
	public void subscribeVideo(final Vector<UserCameraID> cameras, final boolean updateVideoWall) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HashMap<UserCameraID, Integer> rateMap = new HashMap<UserCameraID, Integer>();
				// An empty vector makes firstElement throw NoSuchElementException inside the task,
				// so nothing is subscribed and the wall is not updated.
				UserCameraID mainCamera = cameras.firstElement();
				for (UserCameraID cameraID : cameras) {
					// Uses equals, not identity. With [A, B, A], both A entries share one map key
					// at VIDEO_SS_1M and B gets VIDEO_SS_4.
					if (cameraID.equals(mainCamera)) {
						rateMap.put(cameraID, VideoManager.VIDEO_SS_1M);
					} else {
						rateMap.put(cameraID, VideoManager.VIDEO_SS_4);
					}
				}
				// The whole rate map is passed in one call. The wall update happens after it, and
				// only when asked for.
				VideoManager.resetSubscribeVideo(rateMap, false);
				if (updateVideoWall) {
					VideoManager.updateVideoWall(cameras);
				}
			}
		});
	}

	public void unsubscribeVideo() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The same reset call with an empty map and the same false flag as subscribeVideo.
				VideoManager.resetSubscribeVideo(new HashMap<UserCameraID, Integer>(), false);
			}
		});
	}

	public void setFPS(int fps) {

		VideoManager.setFPS(fps);

	}

	/**
	 * getFPS
	 * 
	 * @return FPS
	 */
	public int getFPS() {

		return VideoManager.getFPS();

	}

	public Pair<Boolean, VideoFrame> getVideoFrame(UserCameraID userCameraID) {

		// The frame is returned even when the flag is false, so callers should check the Boolean
		// before using it.
		VideoFrame videoFrame = new VideoFrame();
		boolean result = VideoManager.getVideoFrame(userCameraID, videoFrame);

		return new Pair<Boolean, VideoFrame>(result, videoFrame);
	}

	public void addListener(VideoEventListener listener) {

		listeners.add(listener);

	}

	public void removeListener(VideoEventListener listener) {

		listeners.remove(listener);

	}

	/**
	 * Two checks: the member's status must equal the OPEN value, and then this exact camera (by
	 * equals) must be among that member's opened cameras. For example, with the member open but
	 * only camera 1 listed, camera 2 gives false.
	 */
	public boolean isOpen(UserCameraID userCameraID) {

		int status = VideoManager.getVideoStatus(userCameraID.getJidMember());
		// Compares against the MeetingSets enum value, while the open/close methods compare
		// against VideoManager.VIDEO_STATUS_OPEN.
		if (MeetingSets.VideoStatus.VIDEO_STATUS_OPEN.getValue() == status) {
			Vector<UserCameraID> allOpenedCamera = new Vector<UserCameraID>();
			VideoManager.getAllOpenedCamera(userCameraID.getJidMember(), allOpenedCamera);
			return allOpenedCamera.contains(userCameraID);
		} else {
			return false;
		}
	}

	/***
	 * 设置清晰度
	 * 
	 * @param def 清晰度
	 * @return boolean true/false
	 */
	public boolean setDefinition(int def) {
		return VideoManager.setDefinition(def);
	}

	/***
	 * 获取清晰度
	 * 
	 * @return int 清晰度
	 */
	public int getDefinition() {
		return VideoManager.getDefinition();
	}

	@Override
	public void initial(Context context, ClientManager client) {

	}

	@Override
	public void start() {

		// Registers this module so that the IVideoListener methods below start receiving events
		// and passing them on.
		VideoEventDispatcher.getInstance().addListener(this);

	}

	@Override
	public void destroy() {

	}

	@Override
	public void stop() {

	}

	@Override
	public String getModuleName() {
		return name;
	}

	@Override
	public void onMainVideoChange(UserCameraID cameraID, UserCameraID remoteUserCameraID) {

		// Each listener call is wrapped in its own try, so an exception from one listener does not
		// stop the others from being called. The relay methods below do the same.
		for (VideoEventListener videoEventListener : listeners) {
			try {
				videoEventListener.onMainVideoChange2(cameraID, remoteUserCameraID);
			} catch (Exception e) {
				// not care
			}
		}

	}

	/**
	 * Turns a status transition into an opened or closed event. OPEN to OPEN still reports opened.
	 * OPEN to any other status reports closed. A change between two non-OPEN statuses is dropped.
	 */
	@Override
	public void onVideoStatus(String jid, int oldstatus, int status) {

		// 0: no event, 1: video opened, 2: video closed
		int event = 0;
		if (status == VideoManager.VIDEO_STATUS_OPEN) {
			event = 1;
		}

		// Runs after the first check but cannot conflict with it, since it needs status to be
		// different from OPEN.
		if (oldstatus == VideoManager.VIDEO_STATUS_OPEN && status != VideoManager.VIDEO_STATUS_OPEN) {
			event = 2;
		}

		if (event != 1 && event != 2) {
			return;
		}

		for (VideoEventListener videoEventListener : listeners) {

			try {
				if (event == 1) {
					videoEventListener.onVideoOpened(jid);
				} else if (event == 2) {
					videoEventListener.onVideoClosed(jid);
				}
			} catch (Exception e) {
				// not care
			}
		}

	}

	/**
	 * Layout changes are not passed on to VideoEventListeners, and neither are video polling or
	 * video-wall start events.
	 */
	@Override
	public void onUpdateVideoLayout(int size) {

	}

	@Override
	public void onUpdateVideoWall(Vector<UserCameraID> videoList) {

		// Passes on the same vector object it received.
		for (VideoEventListener videoEventListener : listeners) {

			try {
				videoEventListener.onUpdateVideoWall2(videoList);

			} catch (Exception e) {
				// not care
			}

		}

	}

	@Override
	public void onMemberCameraData(UserCameraID userCameraID) {

		for (VideoEventListener videoEventListener : listeners) {

			try {
				videoEventListener.onMemberCameraData(userCameraID);
			} catch (Exception e) {
				// not care
			}
		}

	}

	@Override
	public void onSetVideoPolling(boolean onOff, int inteval) {

	}

	@Override
	public void onStartVideoWall(boolean onOff, String jid) {

	}

	@Override
	public void onWatchVideosPause() {

		for (VideoEventListener videoEventListener : listeners) {
			try {
				videoEventListener.onWatchVideosPause();
			} catch (Exception e) {
				// not care
			}
		}

	}

	@Override
	public void onRequestOpenVideo(String jid) {

		for (VideoEventListener videoEventListener : listeners) {
			try {
				videoEventListener.onRequestOpenVideo2(jid);
			} catch (Exception e) {
				// not care
			}
		}

	}

	/**
	 * Implements IVideoListener's onRefuseOpenVideo, as the adapter's annotated override shows,
	 * even though it has no annotation here.
	 */
	public void onRefuseOpenVideo(String jid) {

		for (VideoEventListener videoEventListener : listeners) {

			try {
				videoEventListener.onRefuseOpenVideo2(jid);
			} catch (Exception e) {
				// not care
			}

		}

	}

	@Override
	public void onCameraNumberChange(String jidMember) {

		for (VideoEventListener videoEventListener : listeners) {

			try {
				videoEventListener.onCameraNumberChange2(jidMember);
			} catch (Exception e) {
				// not care
			}

		}

	}

	@Override
	public void onDefaultCameraChange(String jidMember, short newCamera) {

		for (VideoEventListener videoEventListener : listeners) {

			try {
				videoEventListener.onDefaultCameraChange2(jidMember, newCamera);
			} catch (Exception e) {
				// not care
			}

		}

	}

	/**
	 * A no-op implementation of every IVideoListener method, so the anonymous listeners in the
	 * open and close methods only need to override onVideoStatus. As an inner class, each instance
	 * keeps a reference to this module.
	 */
	public class VideoListenerAdapter implements IVideoListener {

		@Override
		public void onRefuseOpenVideo(String jid) {

		}

		@Override
		public void onRequestOpenVideo(String jid) {

		}

		@Override
		public void onStartVideoWall(boolean onOff, String jid) {

		}

		@Override
		public void onUpdateVideoWall(Vector<UserCameraID> videoList) {

		}

		@Override
		public void onUpdateVideoLayout(int size) {

		}

		@Override
		public void onMemberCameraData(UserCameraID userCameraID) {

		}

		@Override
		public void onSetVideoPolling(boolean onOff, int interval) {

		}

		/**
		 * Left empty so that only the subclasses that override it react to status changes.
		 */
		@Override
		public void onVideoStatus(String jid, int oldStatus, int status) {

		}

		@Override
		public void onMainVideoChange(UserCameraID cameraID, UserCameraID remoteUserCameraID) {

		}

		@Override
		public void onWatchVideosPause() {

		}

		@Override
		public void onCameraNumberChange(String jid) {

		}

		@Override
		public void onDefaultCameraChange(String jid, short cameraIndex) {

		}

		@Override
		public void openDeviceResult(String sid, boolean success) {

		}

	}

	/**
	 * Passes each device open result on to every registered listener. A listener that throws is
	 * skipped.
	 */
	@Override
	public void openDeviceResult(String sid, boolean success) {
		for (VideoEventListener videoEventListener : listeners) {

			try {
				videoEventListener.openDeviceResult(sid, success);

			} catch (Exception e) {
				// not care
			}

		}
	}
}
