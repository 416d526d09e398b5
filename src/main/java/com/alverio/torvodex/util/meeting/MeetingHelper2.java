/*
 * Static helpers for the meeting feature, with no instance state. They build the jid, phone or
 * account sets that are keyed by MeetingSets.EType, decode raw video frames and encoded images
 * into Bitmaps, and compare jids and camera ids by the part before "@". They also store a meeting
 * chat record, sent out by ChatMsgDaoImp and BroadcastSender, under packet id = meeting id in
 * conversation "<own jid>/<meeting id>". handleMeetingChange creates or deletes that record, and
 * sendConversationUpdate posts the same conversation id to ChatNotificationManager's handler.
 * Shared static state (a pixel buffer, the last bitmap and the last click time) persists between
 * calls, and only the frame decoding is synchronized.
 */
package com.alverio.torvodex.util.meeting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.protocol.imp.InteractService;
import com.alverio.torvodex.protocol.origin.imp.GeneralManager;
import com.alverio.torvodex.service.ChatNotificationManager;
import com.alverio.torvodex.service.TopVedioService;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.BroadcastSender;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.PrefsUtil;
import com.alverio.torvodex.util.ThreadPools;
import com.alverio.torvodex.view.activity.meeting.MeetingActivity;
import com.alverio.torvodex.view.activity.meeting.MeetingCalledActiviry;
import com.alverio.torvodex.view.activity.meeting.MeetingVideoModeActivity;
import com.torvodex.coreum.CUMError;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.coreum.util.YImage;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.MeetingSets;
import com.torvodex.meetinglib.session.MeetingInfo;
import com.torvodex.meetinglib.session.MeetingInfoCallback;
import com.torvodex.meetinglib.session.MeetingMember;
import com.torvodex.meetinglib.session.OperationCallback;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.MeetingUtils;
import com.torvodex.umtv.simplexmpp.db.account.ChatMsg;
import com.torvodex.umtv.simplexmpp.db.account.PersonInfo;
import com.torvodex.umtv.simplexmpp.db.account.PhoneContact;
import com.torvodex.umtv.simplexmpp.db.account.UserInfo;
import com.torvodex.umtv.simplexmpp.db.impl.ChatMsgDaoImp;
import com.torvodex.umtv.simplexmpp.exception.AccountException;
import com.torvodex.umtv.simplexmpp.exception.UnloginException;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.MsgBeanMapList;
import com.torvodex.umtv.simplexmpp.protocol.bean.msgBean.VedioMeetMsg;
import com.torvodex.umtv.simplexmpp.protocol.entity.ChatEntity;
import com.torvodex.umtv.simplexmpp.protocol.sysconfig.packet.SystemConfigPacket;
import com.torvodex.umtv.simplexmpp.utils.XmlBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MeetingHelper2 {
	private static Logger logger = Logger.getLogger(MeetingHelper2.class);


	public static Map<MeetingSets.EType, Set<String>> buildPersonJidMap(MeetingSets.EType type, final ArrayList<PersonInfo> persons) {
    	if (persons == null)
    		return null;
    	
    	Map<MeetingSets.EType, Set<String>> m = new HashMap<MeetingSets.EType, Set<String>>();
    	Set<String> jids = new HashSet<String>();
		for (PersonInfo p : persons) {
			if ("sec.y".equals(p.getJid()))
				continue;
			if (!CommonUtils.isBlank(p.getJid()))
				jids.add(p.getJid());
			else
				jids.add(p.getProfileId() + "@y");
		}
		// Added after the loop so the current user is always in the set, even when the list held
		// no usable persons.
		jids.add(GeneralManager.getUserJid());
		m.put(type, jids);
		logger.info("meetinglog  )(perosn  map == " + m);

    	return m;

	}



    /**
     * Unlike the person map, an empty list returns null here rather than an empty set, and the
     * current user is not added. Each contact's mobile string goes in unchanged, and duplicates
     * collapse in the set.
     */
    public static Map<MeetingSets.EType, Set<String>> buildPhoneMap(MeetingSets.EType type, final ArrayList<PhoneContact> contacts) {
    	if (contacts == null || contacts.size() == 0)
    		return null;
    	
    	Map<MeetingSets.EType, Set<String>> m = new HashMap<MeetingSets.EType, Set<String>>();
    	Set<String> mobiles = new HashSet<String>();
		for (PhoneContact p : contacts) {
			mobiles.add(p.getMobile());
		}

		m.put(type, mobiles);
		logger.info("meetinglog  )(phone map == " + m);


    	return m;

	}
	
	/**
	 * The key chosen depends on type. For PHONE each member's getJid() is collected, because that
	 * field carries the phone number here, matching toPersonInfo, which stores getJid() as the
	 * mobile. For any other type getAccount() is collected. A null list gives null; an empty list
	 * gives a map with an empty set.
	 */
	public static Map<MeetingSets.EType, Set<String>> buildContactMap(MeetingSets.EType type, final List<MemberState> contacts) {
    	if (contacts == null)
    		return null;
    	
    	Map<MeetingSets.EType, Set<String>> m = new HashMap<MeetingSets.EType, Set<String>>();
    	Set<String> contactsNums = new HashSet<String>();
		for (MemberState memberState : contacts) {
			if (MeetingSets.EType.PHONE.equals(type)) {
				contactsNums.add(memberState.getMember().getJid());
			} else {
				contactsNums.add(memberState.getMember().getAccount());
			}				
		}
		
		m.put(type, contactsNums);
		logger.info("meetinglog  )(map == " + m);

		return m;
	}


    /**
     * Pixel buffer shared by every frame decode and reused while frames keep the same byte length.
     * It is only touched from synchronized static methods.
     */
    static int[] pixels;
    /**
     * Byte length of the frame that sized the current pixels array; 0 until the first non-empty
     * frame.
     */
    static int pixelCount;

    // Packs every 4 bytes into one int pixel, the first byte in the lowest bits.
    private synchronized static void convertBytesToPixels(byte[] frameData) {

        // Null or empty input returns without touching the buffer, so pixels keeps whatever the
        // previous frame left, or stays null before any frame.
        if (null == frameData || frameData.length == 0)
            return ;

        // The array is reallocated only when the frame size changes, so a stream of same-size
        // frames reuses one int[] of frameData.length / 4 entries.
        if (0 == pixelCount || pixelCount != frameData.length) {
            pixelCount = frameData.length;
            pixels = new int[pixelCount / 4];
        }

        // Android colour ints are 0xAARRGGBB, so byte 0 lands in blue, byte 1 in green, byte 2 in
        // red and byte 3 in alpha. For example, bytes 11 22 33 44 (hex) give 0x44332211.
        for (int i = 0; i < pixels.length; i++) {
            int a = (frameData[i * 4] & 0xFF);
            int b = (frameData[i * 4 + 1] & 0xFF) << 8;
            int g = (frameData[i * 4 + 2] & 0xFF) << 16;
            int r = (frameData[i * 4 + 3] & 0xFF) << 24;
            pixels[i] = (r | g | b | a);
        }

        return ;
    }

    /**
     * Most recent bitmap produced by decodeArgbBitmap, held strongly in this static field.
     */
    static Bitmap lastBitmap;

    /**
     * Synchronized together with convertBytesToPixels so that two threads cannot overwrite the
     * shared pixels array while a bitmap is built from it. Non-positive sizes return null before
     * any conversion. The returned Bitmap is also kept in lastBitmap.
     */
    public synchronized static Bitmap decodeArgbBitmap(byte[] frameData, int width, int height) {
        if (0 >= width || 0 >= height) return null;

        long beginTime = System.currentTimeMillis();
        convertBytesToPixels(frameData);
        // pixels is null only if no non-empty frame has ever been converted.
        if (null == pixels) return null;

        try {
            // The SoftReference is dereferenced immediately, so the strong reference in lastBitmap
            // is what keeps the bitmap alive.
            lastBitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)).get();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();

            // Both catches turn a failed bitmap creation into a null return instead of an
            // exception for the caller. This covers running out of memory and a pixel array too
            // short for width × height.
            return null;
        } catch ( java.lang.ArrayIndexOutOfBoundsException e) {
        	e.printStackTrace();
            return null;
        }

        long endTime = System.currentTimeMillis();
		long usedTime = endTime - beginTime;
        Log.i("装载图片createBitmap+111",usedTime  + "时间");
        return lastBitmap;
    }

    // Re-encodes the bitmap as JPEG and decodes it scaled to the given size.
    public static Bitmap rescaleBitmap(Bitmap bitmap, int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);

        return decodeScaled(width, height, out.toByteArray());
    }

    /**
     * First tries a full-size decode (sample size 1). Only if that runs out of memory does it fall
     * back to decodeScaled, using the width and height reported by the YImage itself. Returns null
     * for a null image or empty data. Otherwise it returns whatever BitmapFactory yields, which
     * may be null for undecodable bytes.
     */
    public static Bitmap decodeYImage(YImage yImage) {
        if (null == yImage) return null;
        byte[] imgByte = yImage.getData();

        if (null == imgByte || 0 == imgByte.length) return null;
        logger.info("jdoe + 得到图片imgByte.length == " + imgByte.length);

        InputStream inputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        inputStream = new ByteArrayInputStream(imgByte);
        Bitmap bitmap = null;
        try {
            SoftReference<Bitmap> photo = new SoftReference<Bitmap>(BitmapFactory.decodeStream(inputStream, null, options));
            bitmap = photo.get();

        } catch (OutOfMemoryError error) {
            logger.info("jdoe 内存溢出");
            bitmap = decodeScaled(yImage.getWidth(), yImage.getHeight(), imgByte);

        }

        // The stream wraps an in-memory array; it is closed after the decode whether or not the
        // decode succeeded.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * Works in two passes. A bounds-only decode reads the image size without allocating pixels.
     * calcSampleSize then picks a divisor, and the real decode runs in a loop that doubles
     * inSampleSize after every OutOfMemoryError until a decode succeeds.
     */
    private static Bitmap decodeScaled(int width, int height, byte[] imgByte) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bmp = null;
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(imgByte , 0, imgByte.length, options);
        options.inSampleSize = calcSampleSize(options, width, height);

        // These target sizes are computed once from the first sample size and are not updated when
        // the loop later doubles it.
        int nextWidth = options.outWidth / options.inSampleSize;
        int nextHeight = options.outHeight / options.inSampleSize;
        boolean cycleAgain = true;
        options.inJustDecodeBounds = false;
        do {
            try {
                bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
                // The result is cropped only when the sampled size still exceeds the requested box
                // in either direction.
                if (nextWidth > width || nextHeight > height)
                    bmp = cropBitmap(options, bmp, width , height);
                cycleAgain = false;
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            }
        } while (cycleAgain);

        return bmp;
    }
    /**
     * Returns 1 when the image already fits. Otherwise it returns the larger of the two rounded
     * ratios, so both sides shrink to fit. For example, a 1000×500 image in a 300×300 box gives a
     * width ratio of round(3.33) = 3 and a height ratio of round(1.67) = 2, so it returns 3.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth){
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio ;
        }
        return inSampleSize;
    }
    /**
     * Crops from the top-left corner. For a landscape source (outWidth > outHeight) the cut is
     * width × height. For a portrait or square source the two arguments are swapped to height ×
     * width. Bitmap.createBitmap throws if the cut extends past the decoded bitmap.
     */
    private static Bitmap cropBitmap(BitmapFactory.Options options, Bitmap orgBitmap, int width, int height){
        if (options.outWidth > options.outHeight)
            return Bitmap.createBitmap(orgBitmap, 0, 0, width, height);
        else
            return Bitmap.createBitmap(orgBitmap, 0, 0, height, width);

    }

    /**
     * Two ids count as the same user if they are equal, or if both member jids have the same text
     * before the first "@". For example, "100@a" and "100@b/x" match. Either id or either member
     * jid being null gives false.
     */
    public static boolean isSameUser(UserCameraID cameraId, UserCameraID cameraId2){
    	if(cameraId == null || cameraId2 == null)
    		return false;
    	if(cameraId.equals(cameraId2))
    		return true;
    	if(cameraId2.getJidMember() == null || cameraId.getJidMember() == null)
    		return false;
    	String[] jid = cameraId.getJidMember().split("@");
    	String[] jid2 = cameraId2.getJidMember().split("@");
    	String id1 = "" + jid[0];
    	String id2 = "" +jid2[0];
    	if (id1.equals(id2)) {
			return true;
		}
    	return false;
    }
    /**
     * Matches on the part before the first "@", so "100@a/r1" and "100@b" are the same. A jid
     * without "@" is compared whole. Either argument being null gives false.
     */
    public static boolean isSameJid(String jid1, String jid2){
    	if(jid1 == null || jid2 == null)
    		return false;
    	if(jid1.equals(jid2))
    		return true;
    	String[] id1 = jid1.split("@");
    	String[] id2 = jid2.split("@");
    	String number1 = "" + id1[0];
    	String number2 = "" +id2[0];
    	if (number1.equals(number2)) {
			return true;
		}
    	return false;
    }
    /**
     * Only the time of day is shown, because hours wrap at 24. For example, 3723000 ms gives
     * "01:02:03", while 90000000 ms (25 h) gives "01:00:00". Each field is zero-padded to two
     * digits.
     */
    public static String formatTime(long timeMillis) {
        long hour = (timeMillis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long second = (timeMillis % (1000 * 60)) / 1000;
        long min = (timeMillis % (1000 * 60 * 60)) / (1000 * 60);
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = min < 10 ? "0" + min : "" + min;
        String strSecond = second < 10 ? "0" + second : "" + second;

        return strHour + ":" + strMinute + ":" + strSecond;

    }
	/**
	 * Fetches the server time and sends the elapsed meeting time to the handler.
	 */
	public static void reportEnterTime(final Context context, Object obj, final Handler uiHandler) {
		// The message.what code the handler receives for every elapsed-time message sent by this
		// method.
		final int TimeCode = 1000;

		final SessionModuleDefault sessionModule;
		
		// The session module comes from the MeetingManager singleton for the service, or from the
		// activity's own field. Any other object leaves it null, and the method returns without
		// sending anything.
		if (obj instanceof TopVedioService) {
			sessionModule = (SessionModuleDefault) MeetingManager.getInstance().getMeetingModule(MeetingManager.MeetingModules.SESSION);
			TopVedioService topVedioService = (TopVedioService)obj;
		} else if (obj instanceof MeetingActivity) {
			sessionModule = ((MeetingActivity) obj).sessionModule;
		} else {
			sessionModule = null;
		}
		
		if(null == sessionModule) {
			return;
		}
		// Nothing reaches the handler when the meeting detection fails (onError is empty) or
		// returns null info. Then, inside the config reply, nothing is sent if the map has more
		// than one entry, is empty, or has a blank value.
		sessionModule.sessionDection(new MeetingInfoCallback() {
			
			@Override
			public void onSuccess(MeetingInfo info) {
				if(null == info) return;
				final long[] enterTime = new long[]{0};
				
				// getStartTime() is in seconds; it is multiplied by 1000 below to compare against
				// millisecond times.
				enterTime[0] = info.getStartTime();
				String jid = GeneralManager.getUserJid();
				InteractService.getSystemConfig(jid, GeneralManager.getServiceSystemConfig(), new InteractService.OnInteractListener() {
					@Override
					public void onResult(boolean success, Object result) {
						if (success && result != null) {
							if (result instanceof SystemConfigPacket) {
								SystemConfigPacket packet1 = (SystemConfigPacket) result;
								Map<String, String> map = packet1.getConfigValues();
								// A cache of the last config values, stored in preferences under
								// "system_config" / "star_prefsname". A changed value is written
								// back before it is used.
								Map<String,String> timeMap = (HashMap<String,String>) PrefsUtil.getPrefsMap(MainApplication.appContext, "system_config", "star_prefsname");
								if (timeMap == null){
									timeMap = new HashMap<String, String>();
								}
								if (map.size() > 1)
									return;

								for(String key: map.keySet()) {
									if(!TextUtils.equals(map.get(key), timeMap.get(key))){
										timeMap.put(key, map.get(key));
										PrefsUtil.putPrefsMap(MainApplication.appContext, "system_config", timeMap, "star_prefsname");
									}
									if(!CommonUtils.isBlank(map.get(key))) {
										String time_str = map.get(key);

										long time = System.currentTimeMillis();
										// 如果当时无服务器时间，则返回手机当前时间

										Message message = new Message();
										long time_st = 0;
										// The server time string is parsed once for the null check
										// and again for the value. If it cannot be parsed, the
										// phone's clock stands in.
										if (CommonUtils.parseCompactDate(time_str) != null){
											time_st = CommonUtils.parseCompactDate(time_str).getTime();//服务器时间
											logger.info("testdate  服务器时间 time =" +time_st+")(time_st22 == " + CommonUtils.formatDate(CommonUtils.parseCompactDate(time_str)) +")(time_str == " + time_str);

										}else{
											time_st = time;
										}
										logger.info("testdate  会议开始时间  enterTime[0] =" +enterTime[0]+")(会议开始 ==" + CommonUtils.formatDate(new Date(enterTime[0])));
										logger.info("testdate  会议开始时间  enterTime[0] =" +CommonUtils.formatDate(new Date(enterTime[0]))+")(会议开始 ==" + CommonUtils.formatDate(new Date(enterTime[0] * 1000)));

										// A start time of 0 means there is no known start, so the
										// handler gets 0 rather than the whole epoch. Otherwise,
										// for example, a server time of 1,000,030,000 ms and a
										// start of 1,000,000 s give 30000 ms.
										if (enterTime[0] == 0) {
											message.obj = 0;
										} else {
											message.obj = time_st - (enterTime[0] * 1000);
										}
										message.what = TimeCode;

										uiHandler.sendMessage(message);
									}
								}

							}
						} else {
							// A failed or empty config reply still sends 0 with the same code, so
							// the handler receives a zero elapsed time instead of a missing
							// update.
							Message message = new Message();
							message.obj = 0;
							message.what = TimeCode;

							uiHandler.sendMessage(message);
						}
					}
				}, context, "$time");

			}
			@Override
			public void onError(String arg0, String arg1) {
			}
		});
	
	}

    /**
     * Returns at once. The record is built and stored on ThreadPools.executor, so the user-info
     * lookup and the database write run on that pool rather than on the calling thread.
     */
    public static void saveMeetingChatMsg(final String operatorJid, final String meetingId, final String subject, final int sum) {
		logger.info("MeetingCalledManager  meetingId == meetingId" + meetingId + ")(operatorJid == " + operatorJid);

        BackgroundTask task = new BackgroundTask() {
			@Override
			public void run() {
		        ChatMsg newchatMsg = new ChatMsg();
		    	String fromUser = GeneralManager.getUserJid();
		    	// Any resource after "/" is dropped before the user-info lookup, while the full
		    	// operatorJid is still stored in the message body.
		    	String operatorJidBare = operatorJid.split("/")[0];
		    	Set<String> jidSet = new HashSet<String>();
		    	jidSet.add(operatorJidBare);

				Set<UserInfo> uiSet = MeetingUtils.getInstance().getUserInfos2(jidSet);

				// Uses the same "<own jid>/<meeting id>" conversation id as createMeetingChatMsg
				// and sendConversationUpdate, and the same packet id (the meeting id), so later
				// updates and deletes by packet id find this record.
				String meetingChatId = fromUser + "/" + meetingId;
		        newchatMsg.setToUser(meetingId);
		        newchatMsg.setFromUser(fromUser);
				newchatMsg.setConversationId(meetingChatId);
				newchatMsg.setSequence(1L);
				newchatMsg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
				newchatMsg.setShowSndRcvState(1);
				newchatMsg.setDate(new Date());
				newchatMsg.setMsgType("meeting");
				newchatMsg.setSrcType(ChatMsg.SRC_TYPE_OTHER);
				newchatMsg.setPacketId(meetingId);
				newchatMsg.setType(ChatMsg.MSG_TYPE_VEDIO_MEET);
				newchatMsg.setNotify(1);
				VedioMeetMsg vedioMeetMsg = new VedioMeetMsg();

				String subjectCdata = "<![CDATA[" + subject + "]]>";
				vedioMeetMsg.setSubjcet(subjectCdata);
				vedioMeetMsg.setOperatorJid(operatorJid);
				vedioMeetMsg.setRole("0");
				vedioMeetMsg.setSum(sum);

				// Only the first UserInfo returned is used. With sum == 2 (a two-party call) that
				// user's avatar and name are also stored as the other party's.
				if(uiSet == null || uiSet.size() == 0){
					vedioMeetMsg.setHostName("unknow");
				}else {
					for (UserInfo userInfo : uiSet) {
						vedioMeetMsg.setHostName(userInfo.getName());
						if (sum == 2) {
							logger.info("meetinglog 得到点对点参会人的头像 userInfo.getAvatar() == " + userInfo.getAvatar());
							String photoUrlCdata = "<![CDATA[" + userInfo.getAvatar() + "]]>";
							vedioMeetMsg.setAvatar(photoUrlCdata);
							vedioMeetMsg.setOtherName(userInfo.getName());
						}
						break;
					}
				}
				vedioMeetMsg.setMeetingId(meetingId);

				newchatMsg.setMsgObject(vedioMeetMsg);

				String applyStr = XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(ChatMsg.MSG_TYPE_VEDIO_MEET), vedioMeetMsg);
				String contentCdata = "<![CDATA[" + applyStr + "]]>";
				newchatMsg.setContent(contentCdata);

				try {
					// No add/update lists are passed, so the broadcast just below always reports
					// the message as added, whether the DAO inserted it or replaced it.
					ChatMsgDaoImp.getInstance(MainApplication.appContext).updateWithPacketId(newchatMsg, null, null);
					List<ChatMsg> addMsgs = new ArrayList<ChatMsg>();
					addMsgs.add(newchatMsg);
					BroadcastSender.sendChatMsgChange(addMsgs, null, null, false, MainApplication.appContext);
				} catch (UnloginException e) {
					e.printStackTrace();
				} catch (AccountException e) {
					e.printStackTrace();
				}
			}

		};
		ThreadPools.executor.execute(task);

    }

	/**
	 * Does nothing when the caller is the current user, judged by the part before "@". new
	 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
	 * The posted runnable starts the audio-call screen or the video-mode screen as a new task from
	 * the application context.
	 */
	public static void launchMeetingCalled(final String operatorJid, final String meetingId, final String subject, final boolean videoMode) {
		logger.info("MeetingCalledManager  meetingId == meetingId" + meetingId + ")(operatorJid == " + operatorJid);

		if (isSameJid(operatorJid, GeneralManager.getUserJid())) {
			return;
		}
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				if (!videoMode) {
					intent.setClass(MainApplication.appContext, MeetingCalledActiviry.class);
					intent.putExtra("meetingId", meetingId);
					intent.putExtra("subject", subject);
					intent.putExtra("operatorJid", operatorJid);
					// enterType 1 and enterStatus 4 below are the values the two screens receive
					// for an incoming call from this path.
					intent.putExtra("enterType", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					intent.setClass(MainApplication.appContext, MeetingVideoModeActivity.class);
					intent.putExtra("persons", new ArrayList<String>());
					intent.putExtra("meetingId", meetingId);
					intent.putExtra("subject", subject);
					intent.putExtra("enterStatus", 4);
					intent.putExtra("operatorJid", operatorJid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				MainApplication.appContext.startActivity(intent);
			}
		});

	}

	/**
	 * Synchronous counterpart of saveMeetingChatMsg, built from server meeting info. The date
	 * comes from the start time in seconds × 1000. The role is "1" for the host and "0" otherwise.
	 * The resource is kept only while the meeting status is LOADING.
	 */
	public static void createMeetingChatMsg(MeetingInfo meetingInfo, String otherJid) {
		MeetingSets.MStatus status = meetingInfo.getMstatus();
		logger.info("meetinglog createChatMsgByMeeting  otherJid ==  " + otherJid + ")(meetingInfo getResource=="+meetingInfo.getResource());

		ChatMsg newchatMsg = new ChatMsg();
		String fromUser = GeneralManager.getUserJid();
		String meetingChatId = fromUser + "/" + meetingInfo.getIdMeeting();

		newchatMsg.setToUser(meetingInfo.getIdMeeting());
		newchatMsg.setFromUser(fromUser);
		newchatMsg.setConversationId(meetingChatId);
		newchatMsg.setSequence(1L);
		newchatMsg.setSndRcvState(ChatMsg.SND_RCV_SUCCESS);
		newchatMsg.setShowSndRcvState(1);
		newchatMsg.setDate(new Date(meetingInfo.getStartTime() * 1000L));
		newchatMsg.setMsgType("meeting");
		newchatMsg.setSrcType(ChatMsg.SRC_TYPE_OTHER);
		newchatMsg.setPacketId(meetingInfo.getIdMeeting());
		newchatMsg.setType(ChatMsg.MSG_TYPE_VEDIO_MEET);
		VedioMeetMsg vedioMeetMsg = new VedioMeetMsg();

		String subjectCdata = "<![CDATA[" + meetingInfo.getSubject() + "]]>";
		vedioMeetMsg.setSubjcet(subjectCdata);
		vedioMeetMsg.setOperatorJid(meetingInfo.getCreater());
		vedioMeetMsg.setHostName(getDisplayName(meetingInfo.getCreater()));
		vedioMeetMsg.setMeetingId(meetingInfo.getIdMeeting());
		vedioMeetMsg.setRole(meetingInfo.getRole().equals(MeetingSets.Role.HOST) ? "1" : "0");
		vedioMeetMsg.setSum(meetingInfo.getMemberCount());

        if (status == MeetingSets.MStatus.LOADING) {
            vedioMeetMsg.setResource(meetingInfo.getResource());
        }else {
            vedioMeetMsg.setResource("");
        }


		// Avatar and other name are filled only for a two-member meeting with a known other jid.
		// If several UserInfos come back, the loop leaves the last one's values.
		if (meetingInfo.getMemberCount() == 2 && !CommonUtils.isBlank(otherJid)) {
			Set<String> jidSet = new HashSet<String>();
			jidSet.add(otherJid);
			Set<UserInfo> uiSet = MeetingUtils.getInstance().getUserInfos2(jidSet);
			if (uiSet != null && uiSet.size() > 0) {
				for (UserInfo userInfo : uiSet) {
					String photoUrlCdata = "<![CDATA[" + userInfo.getAvatar() + "]]>";
					vedioMeetMsg.setAvatar(photoUrlCdata);
					vedioMeetMsg.setOtherName(userInfo.getName());
				}
			}

		}

		newchatMsg.setMsgObject(vedioMeetMsg);

		String applyStr = XmlBeanUtil.bean2Xml(MsgBeanMapList.getMsgBeanClass(ChatMsg.MSG_TYPE_VEDIO_MEET), vedioMeetMsg);
		String contentCdata = "<![CDATA[" + applyStr + "]]>";
		newchatMsg.setContent(contentCdata);

		try {
	        ChatMsgDaoImp chatMsgDao = ChatMsgDaoImp.getInstance(MainApplication.appContext);
	        ArrayList<ChatMsg> addMsgs = new ArrayList<ChatMsg>();
			ArrayList<ChatMsg> updateMsgs = new ArrayList<ChatMsg>();
			logger.info("meetinglog  updateWithPacketId()   完成 newchatMsg == " + newchatMsg +"会议主题："+vedioMeetMsg.getSubjcet()+"会议标题："+vedioMeetMsg.getAvatar()+"会议发起人："+vedioMeetMsg.getHostName());
			// The DAO fills addMsgs or updateMsgs depending on whether a record with this packet
			// id already existed, so listeners learn which of the two happened.
			chatMsgDao.updateWithPacketId(newchatMsg, addMsgs, updateMsgs);

			BroadcastSender.sendChatMsgChange(addMsgs, null, updateMsgs, false, MainApplication.appContext);

		} catch (UnloginException e) {
			e.printStackTrace();
		} catch (AccountException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides the record's fate from the server's increment tag and status. A newly added running
	 * meeting creates or updates the record. A newly added ended meeting, a delete tag, or flag
	 * "2" removes it. Because && binds tighter than ||, flag "2" alone is enough to delete, unless
	 * the first branch already matched.
	 */
	public static void handleMeetingChange(MeetingInfo meetingInfo, String otherJid) {

		List<ChatMsg> deleteMsgs = new ArrayList<>();
		MeetingSets.IncrementTag incrementTag = meetingInfo.getIncrementTag();
		MeetingSets.Status serveStatus = meetingInfo.getStatus();
		if(incrementTag == MeetingSets.IncrementTag.add && serveStatus==MeetingSets.Status.CUM_MEETING_RUNNING){
            logger.info("meetinglog  incrementTag == add 新增且为正在进行的视频  meetingInfo.getFlag() == " + meetingInfo.getFlag()+")(res" + meetingInfo.getResource()+")(id=="+meetingInfo.getIdMeeting() + ")(人数 ==" + meetingInfo.getMemberCount());

			createMeetingChatMsg(meetingInfo, otherJid);
		}else if(incrementTag == MeetingSets.IncrementTag.add && serveStatus==MeetingSets.Status.CUM_MEETING_END ||
                    incrementTag == MeetingSets.IncrementTag.delete || "2".equals(meetingInfo.getFlag()) ){
            try {
                ChatMsgDaoImp chatMsgDao = ChatMsgDaoImp.getInstance(MainApplication.appContext);
                // The lookup happens before the delete so the removed message can still be
                // broadcast; when no record exists, nothing is broadcast.
                ChatMsg chatMsg = chatMsgDao.getChatMsgByPacketId(meetingInfo.getIdMeeting());
                if(chatMsg != null){
                    logger.info("meetinglog  incrementTag == delete 要删除的消息会议  chatMsg == " + chatMsg.getConversationId());
                    deleteMsgs.add(chatMsg);
                    chatMsgDao.deleteChatMsgByPacketId(meetingInfo.getIdMeeting());
                }
            } catch (UnloginException e) {
                e.printStackTrace();
            } catch (AccountException e) {
                e.printStackTrace();
            }
        }

        if(deleteMsgs != null && deleteMsgs.size() > 0){
            logger.info("meetinglog chatmsg meetingChatMsgChange  deleteMsgs.get(0).getConversationId() == " + deleteMsgs.get(0).getConversationId() + ")(deleteMsgs .size== " + deleteMsgs.size());
            BroadcastSender.sendChatMsgChange(null, deleteMsgs , null, false, MainApplication.appContext);
        }

	}

	/**
	 * Acts only while the session reports being in a meeting. The host closes the meeting for
	 * everyone, and any other member just quits. Both results are only logged.
	 */
	public static void leaveOrCloseMeeting() {
		SessionModuleDefault sessionModule = (SessionModuleDefault) MeetingManager.getInstance().getMeetingModule(MeetingManager.MeetingModules.SESSION);
		if(sessionModule != null && sessionModule.isAtMeeting()){
			if(sessionModule.isHost()){
				sessionModule.closeMeeting(new OperationCallback() {
					
					@Override
					public void onSuccess() {
						logger.info("meetinglog closeMeeting.onSuccess() ");
						
					}
					
					@Override
					public void onError(String code, String desp) {
						logger.info("meetinglog closeMeeting.onError() code =" + code + ")(desp == " + desp);
					}
				});
			}else{
				sessionModule.quitMeeting(new OperationCallback() {
					
					@Override
					public void onSuccess() {
						logger.info("meetinglog quitMeeting.onSuccess() ");
						
					}
					
					@Override
					public void onError(String code, String desp) {
						logger.info("meetinglog quitMeeting.onError() code =" + code + ")(desp == " + desp);
					}
				});
			}
		}
	}

	/**
	 * Runs only when not currently in a meeting, so an active session's server state is left
	 * alone. The outcome is only logged.
	 */
	public static void clearServerStatus(String from) {
		SessionModuleDefault sessionModule = (SessionModuleDefault) MeetingManager.getInstance().getMeetingModule(MeetingManager.MeetingModules.SESSION);
		if(sessionModule == null || sessionModule.isAtMeeting())
			return;

		sessionModule.clearServerStatus(from, new OperationCallback() {
			@Override
			public void onSuccess() {
				logger.info("meetinglog clearServerStatus.onSuccess() ");
			}
			
			@Override
			public void onError(String code, String desp) {
				logger.info("meetinglog clearServerStatus.onError() code =" + code + ")(desp == " + desp);
			}
		});
	}

	/**
	 * Hides the status bar while the layout stays full-screen and stable. showSystemUi sets the
	 * same flags minus FULLSCREEN, so toggling between the two does not reflow the content.
	 */
	public static void hideSystemUi(View decor) {
		int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		
		decor.setSystemUiVisibility(uiOption);
	}

	public static void showSystemUi(View decor) {
		int uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

		decor.setSystemUiVisibility(uiOption);
	}

	/**
	 * Returns the text before the first "/", or the whole jid if there is none. The jid must not
	 * be null.
	 */
	public static String getBareJid(String jid) {
		if (jid.contains("/")) {
			String[] data = jid.split("/");
			return data[0];
		}
		return jid;
	}

	/**
	 * Compares each camera's member jid by the part before "@", so any resource or domain
	 * difference is ignored.
	 */
	public static boolean containsJid(Vector<UserCameraID> cameraIds, String jid) {
		if (cameraIds == null || jid == null) {
			return false;
		}

		for (UserCameraID cameraId : cameraIds) {
			if (isSameJid(cameraId.getJidMember(), jid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first looked-up user's name, and falls back to the jid itself when the lookup
	 * finds nothing. A null jid returns null.
	 */
	public static String getDisplayName(String fromJid) {
		logger.info("meetinglog jid == " + fromJid);
		if (fromJid == null) {
			return fromJid;
		}
		Set<String> jidSet = new HashSet<String>();
		jidSet.add(fromJid);
		
		Set<UserInfo> uiSet = MeetingUtils.getInstance().getUserInfos2(jidSet);
		if(uiSet == null || uiSet.size() == 0)
			return fromJid;
		for (UserInfo userInfo : uiSet) {
			return userInfo.getName();
		}
		
		return fromJid;
	}

	/**
	 * Order matters: lists with the same cameras in a different order are not the same. Both lists
	 * must be non-null, and entries must match by user and by jid at each index.
	 */
	public static boolean isSameCameraList(Vector<VideoItem> cameraList, Vector<VideoItem> cameraList2) {
		if (cameraList.size() != cameraList2.size()) {
			return false;
		}

		for (int index = 0; index < cameraList2.size(); index ++) {
			if (!isSameUser(cameraList2.get(index).getCameraId(), cameraList.get(index).getCameraId())
					|| !isSameJid(cameraList2.get(index).getJid(), cameraList.get(index).getJid())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Stored on every accepted call but not used in the duplicate check, which looks only at time.
	 */
	private static UserCameraID lastCameraId = null;
	private static long lastClickTime = 0;

	// Returns true when called again within 3 seconds of the last accepted call.
	public static boolean isRecentDuplicate(UserCameraID cameraId) {
		long nowTime = System.currentTimeMillis();
		long timeInterval = nowTime - lastClickTime;
		if (0L < timeInterval && timeInterval < 3000L) {
			return true;
		}

		lastClickTime = nowTime;
		lastCameraId = cameraId;
		return false;
	}

	/**
	 * Returns 0 for a null or empty list; otherwise the minimum value. A null element inside the
	 * list throws on unboxing.
	 */
	public static Long getEarliest(Vector<Long> startTimes) {
		Long earliest = 0L;
		if (startTimes == null || startTimes.size() == 0) {
			return 0L;
		}
		earliest = startTimes.get(0);
		for (Long startTime : startTimes) {
			if (startTime < earliest) {
				earliest = startTime;
			}
		}

		return earliest;
	}

	/**
	 * Maps a CUMError code to a fixed Chinese message for display, with "未知错误" for any code not
	 * listed.
	 */
	public static String getCumErrorDesc(int errorCode) {
		String str = "";
            if(errorCode == CUMError.SendTimeoutError){
                str = "发送超时";
            }else if(errorCode == CUMError.ResponseTimeout){
                str ="响应超时";
            }else if(errorCode == CUMError.UnkownResponse){
                str = "不能识别的响应";
            }else if(errorCode == CUMError.GetMeetingInfoError){
                str = "获取会议信息失败";
            }else if(errorCode == CUMError.MeetingOver){
                str = "会议已结束";
            }else if(errorCode == CUMError.SDKLoginFailure){
                str = "SDK登录失败";
            }else if(errorCode == CUMError.SDKCallError){
                str = "SDK调用失败";
            }else if(errorCode == CUMError.SendIQFailure){
                str = "发送数据包失败";
            }else if(errorCode == CUMError.ChangeStatusFailure){
                str ="同步状态失败";
            }else if(errorCode == CUMError.CreateMeetingFailure){
                str ="创建会议失败";
            }else if(errorCode == CUMError.ServerAtMeeting){
                str = "错误描述返回会议ID";
            }else if(errorCode == CUMError.CreateWhiteDataFailure){
                str = "创建数据白板失败";
            }else if(errorCode == CUMError.WaitRemoteUserTimeout){
                str = "等待对方响应超时";
            }else if(errorCode == CUMError.RemoteUserReject){
                str = "对方拒绝";
            }else if(errorCode == CUMError.SignError){
                str = "鉴权失败";
            }else if(errorCode == CUMError.OtherTerminalAtMeeting){
                str = "其他端已经在会议中";
            }else if(errorCode == CUMError.PhoneAtMeeting){
                str = "已经电话入会";
            }else if(errorCode == CUMError.NoPermission){
                str = "无权限";
            }else if(errorCode == CUMError.TaskIsRunning){
                str = "任务正在运行";
            }else {
                str = "未知错误";
            }
            return str;
	}

	/**
	 * Keeps roughly the first third and the last third and puts "****" in between. For
	 * "13812345678" (length 11) front = 3 and pos = 7, giving "138****5678". For "abc" the ++pos
	 * reaches the length and is reset, giving "a****c". Null or empty gives "****", and a length
	 * under 3 gets "****" appended.
	 */
	public static String maskPhone(String mobile) {
		if (mobile == null || mobile.length() == 0) {
			return "****";
		}

		if (mobile.length() < 3) {
			return mobile + "****";
		}

		int front = mobile.length() / 3;
		String str = mobile.substring(0, front);
		int pos = front * 2;
		if (++ pos >= mobile.length()) {
			pos = front * 2;
		}

		str = str + "****" + mobile.substring(pos, mobile.length());
		return str;
	}

	/**
	 * Message what 0 carries a ChatEntity for the notification handler. notifyServiceRefresh sends
	 * what 1 with no payload. Both silently do nothing if that handler is not set.
	 */
	public static void sendChatEntity(ChatEntity chatEntity){
		if( ChatNotificationManager.uiHandler ==null || chatEntity==null){
            return;
        }
        Message message = new Message();
        message.obj = chatEntity;
        message.what = 0;
		ChatNotificationManager.uiHandler.sendMessage(message);
    }

    public static void notifyServiceRefresh(){
        if( ChatNotificationManager.uiHandler ==null){
            return;
        }

        Message message = new Message();
        message.what = 1;
        ChatNotificationManager.uiHandler.sendMessage(message);
    }

	/**
	 * Builds a ChatEntity with the "<own jid>/<meeting id>" conversation id used by the meeting
	 * chat records and posts it as what 0, as sendChatEntity does. A blank id sends nothing.
	 */
	public static void sendConversationUpdate(String id) {
		if(CommonUtils.isBlank(id)) return;
    	
    	ChatEntity toEntity = new ChatEntity();
		toEntity.setConversationId(GeneralManager.getUserJid() + "/" + id);
    	if( ChatNotificationManager.uiHandler ==null || toEntity==null){
            return;
        }
        Message message = new Message();
        message.obj = toEntity;
        message.what = 0;
		ChatNotificationManager.uiHandler.sendMessage(message);
    }
	
	
	public static void prepare() {
	}

	/**
	 * Field mapping mirrors buildContactMap: the member's account becomes the jid, and its
	 * getJid() becomes the mobile. The alias is stored as the head icon URL. A profile id is set
	 * only when the account's part before "@" is all digits.
	 */
	public static PersonInfo toPersonInfo(MeetingMember m) {
		PersonInfo personInfo = new PersonInfo();
		personInfo.setHeadIconUrl(m.getAlias());
		personInfo.setJid(m.getAccount());
		if (!CommonUtils.isBlank(m.getAccount())) {
			String[] arr = m.getAccount().split("@");
			if (CommonUtils.isDigits(arr[0])) {
				personInfo.setProfileId(Long.parseLong(arr[0]));
			}
		}
		personInfo.setName(m.getName());
		personInfo.setMobile(m.getJid());
		return personInfo;
	}

	/**
	 *          1 = 没有耳机或者蓝牙   2 有线耳机     3    蓝牙耳机
	 */
	public static int getAudioRouteType(Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A wired headset is checked first, so it wins even when a Bluetooth device is also
		// connected.
		boolean isHead = audioManager.isWiredHeadsetOn();
		if(isHead){
			logger.info("meetinglog  setMic 有线耳机插入");
			return 2;
		}else {
			int flag = -1;
			BluetoothAdapter mBluetoothAdapters = BluetoothAdapter.getDefaultAdapter();
			if(mBluetoothAdapters != null){
				if (mBluetoothAdapters.isEnabled()) {
					logger.info("meetinglog  setMic 蓝牙耳机存在");
					// Any one of A2DP, headset or health being connected counts as a Bluetooth
					// headset. The flag value itself is only logged, and the result is 3 either
					// way.
					int a2dp = mBluetoothAdapters.getProfileConnectionState(BluetoothProfile.A2DP);
					int headset = mBluetoothAdapters.getProfileConnectionState(BluetoothProfile.HEADSET);
					int health = mBluetoothAdapters.getProfileConnectionState(BluetoothProfile.HEALTH);
					if (a2dp == BluetoothProfile.STATE_CONNECTED){
						flag = a2dp;
					}else if (headset == BluetoothProfile.STATE_CONNECTED){
						flag = headset;
					}else if (health == BluetoothProfile.STATE_CONNECTED){
						flag = health;
					}
					if( flag != -1){
						logger.info("meetinglog  setMic 蓝牙耳机存在 flag ==  " + flag );
						return 3;
					}else {
						return 1;
					}

				}else {
					// A missing or disabled Bluetooth adapter reports 1, the same as no headset at
					// all.
					return 1;
				}
			}else {
				logger.info("meetinglog  setMic 蓝牙耳机不存在");
				return 1;
			}
		}
	}
}
