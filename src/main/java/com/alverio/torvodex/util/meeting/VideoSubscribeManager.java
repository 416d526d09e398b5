/*
 * Keeps the state behind the meeting's video wall and whiteboard: cameras with the main video
 * first, small-window items, paged VideoWallPage objects, the current page, the main camera and
 * pen lines per board page. refreshVideoWall rebuilds items and pages. For the host it reads
 * VideoWallManager in pages of four on a pool thread; for other members it reads cameraIds on the
 * caller's thread. It then posts to the given handler when the meeting video activity exists, or
 * the host subscribes through subscribeAll, which also tells VideoEventDispatcher. getInstance
 * shares one instance until releaseInstance drops it.
 */
package com.alverio.torvodex.util.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alverio.torvodex.MainApplication;
import com.alverio.torvodex.entity.PictureLineEntity;
import com.alverio.torvodex.util.BackgroundTask;
import com.alverio.torvodex.util.CommonUtils;
import com.alverio.torvodex.util.ThreadPools;
import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.video.UserCameraID;
import com.torvodex.meetinglib.MeetingManager;
import com.torvodex.meetinglib.board.Board;
import com.torvodex.meetinglib.board.BoardManager;
import com.torvodex.meetinglib.session.SessionModuleDefault;
import com.torvodex.meetinglib.utils.VideoEntry;
import com.torvodex.meetinglib.utils.VideoWallManager;
import com.torvodex.meetinglib.video.VideoModuleDefault;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VideoSubscribeManager {

    /**
     * Public and cleared by releaseInstance; getInstance is synchronized, so concurrent first
     * calls to it create only one manager.
     */
    public static VideoSubscribeManager instance;

    //当前board的page
    private int pageIndex = -1;

    private Logger logger = Logger.getLogger(VideoSubscribeManager.class);

    //当前页面是否是开启状态
    //刚加入会议默认是false
    public boolean enabled = false;
    //自动播放
    public boolean autoPlay = true;

    //锁定状态
    public boolean locked = false;

    //用户视频集合 , 包括主视频
    private Vector<UserCameraID> cameraIds = new Vector<UserCameraID>();

    //视频列表
    private Vector<VideoItem> videoItems = new Vector<VideoItem>();

    //视频墙分页
    private Vector<VideoWallPage> wallPages = new Vector<VideoWallPage>();

    /**
     * One-based: page 1 is the first wall page, and subscribeAll reads wallPages at currentPage -
     * 1.
     */
    private int currentPage = 1;

    private String title = "";

    public SessionModuleDefault sessionModule;

    public VideoModuleDefault videoModule;

    //主视频
    private UserCameraID mainCameraId;

    /**
     * Null until the first updateLine; holds one PictureLineEntity per board page number.
     */
    private ArrayList<PictureLineEntity> pictureLines;

    private Board board;

    /**
     * What the meeting shows besides the video wall: a shared screen, a whiteboard, a media file.
     */
    public boolean sharingActive;
    public boolean boardActive;
    public boolean mediaActive;

    public static synchronized VideoSubscribeManager getInstance() {
        if (instance == null) {
            instance = new VideoSubscribeManager();
        }
        return instance;
    }

    /**
     * Only clears the static reference; the next getInstance builds a new manager and looks up the
     * session and video modules again.
     */
    public static void releaseInstance() {
        instance = null;
    }

    public VideoSubscribeManager() {
        // Both modules are looked up once here and kept for the life of this instance.
        MeetingManager meetingManager = MeetingManager.getInstance();

        sessionModule = (SessionModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.SESSION);
        videoModule = (VideoModuleDefault) meetingManager.getMeetingModule(MeetingManager.MeetingModules.VIDEO);
    }

    /**
     * Returns the live Vector; refreshVideoWall swaps in a new one, so a caller holding the old
     * reference does not see later rebuilds.
     */
    public Vector<VideoItem> getVideoItems() {
        return videoItems;
    }

    public void setVideoItems(Vector<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    public Vector<VideoWallPage> getWallPages() {
        return wallPages;
    }

    public void setWallPages(Vector<VideoWallPage> wallPages) {
        this.wallPages = wallPages;
    }

    public Vector<UserCameraID> getCameraIds() {
        return cameraIds;
    }

    public void setCameraIds(Vector<UserCameraID> cameraIds) {
        this.cameraIds = cameraIds;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public UserCameraID getMainCameraId() {
        return mainCameraId;
    }

    public void setMainCameraId(UserCameraID mainCameraId) {
        this.mainCameraId = mainCameraId;
    }

    public Board getBoard() {
        return board;
    }

    public void setBoard(Board board) {
        this.board = board;
    }

    public ArrayList<PictureLineEntity> getPictureLines() {
        return pictureLines;
    }


    //添加画笔数据，已有该page则加入该page，否则新建page
    public void updateLine(int page, LineElement lineElement) {
        // Created lazily, so getPictureLines returns null until a line has been added.
        if (null == pictureLines) {
            pictureLines = new ArrayList<>();
        }
        PictureLineEntity pictureLineEntity = null;
        boolean updateLine = false;


        if (pictureLines.size() == 0) {
        } else {
            // A line goes to the first entity with the same page number; while entities are only
            // added here, each page has at most one. Example: with entities for pages 0 and 2,
            // page 2 is updated in place, and page 1 gets a new entity appended at the end.
            for (int j = 0; j < pictureLines.size(); j++) {
                pictureLineEntity = pictureLines.get(j);

                //得到PictureLineEntity
                int pagesTemp = pictureLineEntity.getPages();

                if (pagesTemp == page) {
                    //如果page相等，则添加该条数据
                    pictureLineEntity.setList(lineElement);
                    updateLine = true;
                    break;
                }
            }
        }

        if (!updateLine) {
            pictureLineEntity = new PictureLineEntity();
            pictureLineEntity.setPages(page);
            pictureLineEntity.setList(lineElement);
            pictureLines.add(pictureLineEntity);
        }
    }

    //删除elementid
    public void removeElement(int page, ElementID elementID) {
        if (null != pictureLines) {
            for (int i = 0; i < pictureLines.size(); i++) {//循环page
                PictureLineEntity pictureLineEntity = pictureLines.get(i);
                if (pictureLineEntity.getPages() == page) {//pages和当前board page对比
                    ArrayList<LineElement> lineElements = pictureLineEntity.getList();
                    for (int j = 0; j < lineElements.size(); j++) {
                        // Within each entity for the page, only the first line whose inner
                        // idElement matches is deleted, and null entries are skipped; with no
                        // match the page is left unchanged.
                        if (lineElements.get(j) != null && elementID.idElement == lineElements.get(j).idElement.idElement) {
                            pictureLineEntity.deleteLine(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void clearPictureLines() {
        if (pictureLines != null) {
            // Empties the list but keeps the object, so later updateLine calls reuse it.
            pictureLines.clear();
        }
    }

    public void refreshVideoWall(final Handler handler, final int what, final Context context) {

        // The host path runs on a pool thread; the non-host path below runs synchronously on the
        // caller's thread.
        if (sessionModule.isHost()) {//主持人

            BackgroundTask runnable = new BackgroundTask() {
                @Override
                public void run() {

                    logger.info("meetinglog  subscribeVideo  showMoreVideo time 开始 == " + CommonUtils.formatDate(new Date()));

                    //从数据源获取结果
                    VideoWallManager.VideoPage pagingInfo = VideoWallManager.getInstance().getPage(currentPage, 4);

                    logger.info("meetinglog  subscribeVideo showMoreVideo time 结束 == " + CommonUtils.formatDate(new Date()) + ")(pagingInfo.getTotal() == " + pagingInfo.getTotal() + ")(pagingInfo.getMembers().size()==" + pagingInfo.getItems().size());

                    //==========人数减少后,当前页没有人了去前边
                    while (pagingInfo.getItems().size() == 0 && currentPage > 1) {
                        // Steps back while the current page is empty, down to page 1. Example: 9
                        // members on pages of four give pages 1 to 3; if one leaves while page 3
                        // is shown, it is empty and the wall falls back to page 2.
                        currentPage--;
                        pagingInfo = VideoWallManager.getInstance().getPage(currentPage, 4);
                    }

                    // Both collections are replaced with empty ones before filling, so a total of
                    // zero leaves the wall with no items and no pages.
                    setVideoItems(new Vector<VideoItem>());

                    setWallPages(new Vector<VideoWallPage>());

                    if (pagingInfo != null) {
                        int total = pagingInfo.getTotal();
                        if (null != pagingInfo && total != 0) {

                            // 人数少于或等于4人
                            if (pagingInfo.getTotal() <= 4) {
                                Vector<VideoEntry> pagingItems = pagingInfo.getItems();

                                for (VideoEntry pagingItem : pagingItems) {
                                    logger.info("meetinglog  subscribeVideo  pagingItem.getUserCameraID() == " + pagingItem.getCamera() + ")( thread == " + Thread.currentThread().getId());
                                }


                                // With four or fewer entries everything fits as small windows, so
                                // no wall pages are built; entries for the same user collapse to
                                // one item through VideoItem.equals.
                                Vector<VideoItem> videoItems_temp = new Vector<>();

                                for (VideoEntry pagingItem : pagingItems) {
                                    VideoItem videoItem = new VideoItem();
                                    videoItem.setCameraId(pagingItem.getCamera());
                                    videoItem.setNickname(pagingItem.getName());
                                    videoItem.setJid(pagingItem.getJid());
                                    if (videoItems_temp.contains(videoItem)) {
                                        continue;
                                    }
                                    videoItems_temp.add(videoItem);

                                }
                                setVideoItems(videoItems_temp);

                                logger.info("meetinglog subscribeVideo 得到小窗口 Paginginfo 小于或等于4 time ==  " + CommonUtils.formatDate(new Date()) + ")(videoItems.size（） == " + getVideoItems().size() + ")( thread == " + Thread.currentThread().getId());
                            } else {
                                // More than four entries: one VideoWallPage per page, where only
                                // the current page gets real entries and each other page gets
                                // blank placeholders, so its grid still has the right number of
                                // cells.
                                Vector<VideoWallPage> wallPages = new Vector<VideoWallPage>();
                                for (int i = 1; i <= pagingInfo.getPageCount(); i++) {
                                    VideoWallPage wallPage = new VideoWallPage(context, sessionModule, videoModule);

                                    VideoEntry pagingItem = null;
                                    //填充视屏数据
                                    Vector<VideoEntry> pagingItems = new Vector<VideoEntry>();

                                    if (i == currentPage) {
                                        pagingItems.addAll(pagingInfo.getItems());
                                        for (VideoEntry vi : pagingItems) {
                                        }
                                    } else {

                                        // One shared entry with an empty UserCameraID fills every
                                        // placeholder cell of this page.
                                        pagingItem = new VideoEntry();
                                        pagingItem.setCamera(new UserCameraID());

                                        if (i == pagingInfo.getPageCount()) {
                                            // The last page holds the remainder. Example: total 10
                                            // with page size 4 gives pages 1 to 3; page 2 gets 4
                                            // placeholders and page 3 gets 10 % 4 = 2, while with
                                            // total 8 the remainder is 0, so the last page gets a
                                            // full 4.
                                            int ps = pagingInfo.getTotal() % pagingInfo.getPageSize();
                                            if (ps == 0) ps = pagingInfo.getPageSize();
                                            for (int j = 0; j < ps; j++) {
                                                pagingItems.add(pagingItem);
                                            }
                                        } else {
                                            //其他页面按每页数量占位
                                            for (int j = 0; j < pagingInfo.getPageSize(); j++) {
                                                pagingItems.add(pagingItem);
                                            }
                                        }

                                    }
                                    wallPage.setPagingItems(pagingItems);
                                    logger.info("meetinglog 展示小窗口  " + "pagingItems.size() == " + pagingItems.size() + "thread==" + Thread.currentThread().getId());
                                    wallPages.add(wallPage);
                                }
                                setWallPages(wallPages);
                            }
                        }
                    }
                    //显示视频墙

                    if (null != handler && MainApplication.hasMeetingVideoActivity()) {
                        // With a handler and the meeting video activity present, posting the
                        // caller's what code is the only follow-up and the method returns without
                        // subscribing; otherwise the host subscribes here.
                        Message message = new Message();
                        message.what = what;
                        handler.sendMessage(message);
                        return;
                    }

                    //不显示时在这里订阅所有
                    if (sessionModule.isHost()) {
                        subscribeAll();
                    }
                }
            };

            // The task runs on ThreadPools.executor, so items and pages are replaced off the
            // caller's thread and the handler message is how the result reaches its receiver.
            ThreadPools.executor.execute(runnable);
        } else {//非主持人

            // Non-host members never get wall pages; the first camera in cameraIds is taken as the
            // main video and the rest become items.
            setWallPages(new Vector<VideoWallPage>());

            if (null != getCameraIds() && getCameraIds().size() > 1) {//视频数量>1
                Vector<VideoItem> videoItems_temp = new Vector<>();
                for (int i = 0; i < getCameraIds().size(); i++) {
                    UserCameraID userCameraID = getCameraIds().get(i);
                    if (i == 0) {//主视频

                        // The kept main camera is replaced only when isSameUser says index 0 is a
                        // different user.
                        if (!MeetingHelper2.isSameUser(userCameraID, mainCameraId)) {
                            logger.info("meetinglog  " + "主视频与维护的不一样" + "  userCameraID == " + userCameraID + ")(mainCameraID == " + mainCameraId);
                            setMainCameraId(userCameraID);
                        }
                    } else {
                        VideoItem videoItem = new VideoItem();

                        videoItem.setCameraId(userCameraID);
                        // Items built here carry the jid from the camera ID and no nickname.
                        videoItem.setJid(userCameraID.getJidMember());
                        if (!videoItems_temp.contains(videoItem)) {
                            videoItems_temp.add(videoItem);
                        }
                    }
                }
                setVideoItems(videoItems_temp);
                logger.info("meetinglog " + "videoItems == " + getVideoItems() + ")(videoItems_temp == " + videoItems_temp + ")(Thread == " + Thread.currentThread().getId());

                if (null != handler && MainApplication.hasMeetingVideoActivity()) {
                    Message message = new Message();
                    message.what = what;
                    handler.sendMessage(message);
                    return;
                }
                if (sessionModule.isHost()) {
                    subscribeAll();
                }
            } else {
                // With one camera or none the item list is emptied and mainCameraId is left as it
                // was.
                setVideoItems(new Vector<VideoItem>());

                if (null != handler && MainApplication.hasMeetingVideoActivity()) {
                    Message message = new Message();
                    message.what = what;
                    handler.sendMessage(message);
                    return;
                }
                if (sessionModule.isHost()) {
                    subscribeAll();
                }
            }

        }

    }

    public void subscribeAll() {
        // The main camera always goes first, followed by the cameras of videoItems if there are
        // any, else of the current wall page, else nothing more.
        Vector userCameras = new Vector<UserCameraID>();

        userCameras.add(mainCameraId);

        if (getVideoItems() != null && getVideoItems().size() > 0) {

            for (VideoItem item : getVideoItems()) {
                userCameras.add(item.getCameraId());
            }

            logger.info("meetinglog subscribeVideo 订阅所有视频 cameras == " + userCameras);

            // Nothing is subscribed unless the session reports host. In that case the video module
            // first gets the list with true, then an empty list with false, and the dispatcher's
            // listeners receive the same list. Each branch below makes these three calls.
            if (sessionModule.isHost()) {
                videoModule.subscribeVideo(userCameras, true);
                videoModule.subscribeVideo(new Vector<UserCameraID>(), false);
                VideoEventDispatcher.getInstance().notifySubscription(userCameras, false);
            }


        } else {

            if (getWallPages() != null && getWallPages().size() > 0) {

                // Reads only the current wall page, the one refreshVideoWall filled with real
                // entries instead of placeholders; currentPage must lie between 1 and the number
                // of pages.
                VideoWallPage wallpage = getWallPages().get(getCurrentPage() - 1);

                for (VideoItem item : wallpage.getVideoItems()) {
                    userCameras.add(item.getCameraId());
                }

                logger.info("meetinglog subscribeVideo  订阅所有视频 cameras == " + userCameras);

                if (sessionModule.isHost()) {
                    videoModule.subscribeVideo(userCameras, true);
                    videoModule.subscribeVideo(new Vector<UserCameraID>(), false);
                    VideoEventDispatcher.getInstance().notifySubscription(userCameras, false);
                }


            } else {

                if (sessionModule.isHost()) {
                    videoModule.subscribeVideo(userCameras, true);
                    videoModule.subscribeVideo(new Vector<UserCameraID>(), false);
                    VideoEventDispatcher.getInstance().notifySubscription(userCameras, false);
                }

            }
        }
    }

    /**
     * Starts at -1 until this is called.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    private BoardEventForwarder boardListener;

    public void setBoardListener(MeetingListener listener) {
        // The first call wraps listener in a new forwarder and registers it for board creation
        // with BoardManager.
        if (boardListener == null) {
            boardListener = new BoardEventForwarder(listener);
            BoardManager.getInstance().addCreatedListener(boardListener);
        } else if (board != null) {
            BoardManager.getInstance().removeCreatedListener(boardListener);
            board.removeBoardLisenter(boardListener);
            boardListener = new BoardEventForwarder(listener);
            BoardManager.getInstance().addCreatedListener(boardListener);
            board.addBoardLisenter(boardListener);
        } else {
            // Without a board only the BoardManager registration is swapped.
            BoardManager.getInstance().removeCreatedListener(boardListener);
            boardListener = new BoardEventForwarder(listener);
            BoardManager.getInstance().addCreatedListener(boardListener);
        }
    }

    public BoardEventForwarder getBoardListener() {
        return boardListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
