/*
 * Relays whiteboard events from the meeting library to a MeetingListener. These cover board
 * creation and closing, page import and selection, view changes (name, scale, rotation, thumbnail)
 * and drawing edits (lines, deletions, clears, hotspots). Each callback is renamed to the matching
 * listener method and receives its arguments unchanged. Every relay is skipped when the listener
 * is null, so a null constructor argument silently drops all events. Structural and drawing events
 * are logged first; the four view changes are forwarded without logging.
 */
package com.alverio.torvodex.util.meeting;

import com.torvodex.coreum.meeting.DocumentDemo.ElementID;
import com.torvodex.coreum.meeting.DocumentDemo.LineElement;
import com.torvodex.coreum.meeting.DocumentDemo.Page;
import com.torvodex.meetinglib.board.Board;
import com.torvodex.meetinglib.board.BoardCreatedListener;
import com.torvodex.meetinglib.board.BoardListener;

import org.apache.log4j.Logger;

/**
 * 白板事件转发
 */

public class BoardEventForwarder implements BoardListener, BoardCreatedListener {
    private Logger logger = Logger.getLogger(BoardEventForwarder.class);
    /**
     * May be null; each method checks it before forwarding.
     */
    private MeetingListener listener;

    public BoardEventForwarder(MeetingListener meetingListener) {
        this.listener = meetingListener;
    }

    @Override
    public void onBoardClosed(String jidOperator) {
        // Logging happens before the null check, so events are recorded even when no listener is
        // attached.
        logger.info("meetinglogborad  onCloseBoard() jidOperator == " + jidOperator);
        if (listener != null) {
            listener.onCloseBoard(jidOperator);

        }
    }

    @Override
    public void onPageImported(Page page, String jidOperator) {
        logger.info("meetinglogborad  onImportePage() jidOperator == " + jidOperator + ")(page == " + page);
        if (listener != null) {
            // Forwarded as onImportePage, which keeps the listener's own spelling.
            listener.onImportePage(page, jidOperator);
        }

    }

    @Override
    public void onCurrentPageSet(int page, String jidOperator) {
        // Here page is a page index, not a Page object, and is logged as indexPage.
        logger.info("meetinglogborad  onSetCurrentPage() jidOperator == " + jidOperator + ")(indexPage == " + page);
        if (listener != null) {
            // The index and the operator jid go to onSetCurrentPage.
            listener.onSetCurrentPage(page, jidOperator);
        }
    }

    @Override
    public void onNameChanged(String name, String jidOperator) {
        // Name, scale, rotation and thumbnail changes reach the listener with no log line.
        if (listener != null) {
            listener.onChangeName(name, jidOperator);

        }
    }

    @Override
    public void onScaleChanged(int scale, String jidOperator) {
        if (listener != null) {
            listener.onChangeScale(scale, jidOperator);

        }
    }

    @Override
    public void onRotationChanged(int rotation, String jidOperator) {
        if (listener != null) {
            // The rotation value is passed as-is to onChangeRotate, which is the listener's name
            // for this event.
            listener.onChangeRotate(rotation, jidOperator);

        }

    }

    @Override
    public void onThumbnailShown(boolean shown, String jidOperator) {
        if (listener != null) {
            listener.onShowThumbnail(shown, jidOperator);

        }
    }

    @Override
    public void onLineAdded(int indexPage, LineElement line, String jidOperator) {
        logger.info("meetinglogborad  onAddLine() jidOperator == " + jidOperator + ")(indexPage == " + indexPage + ")(line == " + line);
        if (listener != null) {
            // The line element and its page index are handed over as received.
            listener.onAddLine(indexPage, line, jidOperator);
        }
    }

    @Override
    public void onElementDeleted(int indexPage, ElementID elementID, String jidOperator) {
        // Only the page index is logged, not the element id.
        logger.info("meetinglogborad  onDeleteElement() jidOperator == " + jidOperator + ")(indexPage == " + indexPage);
        if (listener != null) {
            // Forwarded together with the element id that was left out of the log.
            listener.onDeleteElement(indexPage, elementID, jidOperator);

        }
    }

    @Override
    public void onAllElementsCleared(int indexPage, String jidOperator) {
        logger.info("meetinglogborad  onClearAllElement() jidOperator == " + jidOperator + ")(indexPage == " + indexPage);
        if (listener != null) {
            // Clears every element on the page given by indexPage.
            listener.onClearAllElement(indexPage, jidOperator);

        }

    }

    @Override
    public void onHotspotSet(int indexPage, int x, int y, String jidOperator) {
        logger.info("meetinglogborad  onSetHotspot() jidOperator == " + jidOperator + ")(indexPage == " + indexPage + ")(x == " + x + ")(y == " + y);
        if (listener != null) {
            // The hotspot x and y coordinates are passed unchanged, with the page index.
            listener.onSetHotspot(indexPage, x, y, jidOperator);

        }
    }

    @Override
    public void onBoardCreated(Board board) {
        logger.info("meetinglogborad  onCreateBoard() board == " + board);
        if (listener != null) {
            listener.onCreateBoard(board);
        }
    }
}
