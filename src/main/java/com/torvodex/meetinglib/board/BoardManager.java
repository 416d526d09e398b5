/*
 * Lazily created singleton that turns document-creation events into Board objects. Its constructor
 * registers it with DocDemoManager. Each onCreate closes the existing boards, wraps the new
 * handler in a Board, stores it and announces it to the creation listeners. Boards leave the list
 * through removeBoard, which Board.close() calls.
 */
package com.torvodex.meetinglib.board;

import com.torvodex.coreum.meeting.DocumentDemo.DocDemoHandler;
import com.torvodex.coreum.meeting.DocumentDemo.DocDemoManager;
import com.torvodex.coreum.meeting.DocumentDemo.IDocDemoManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BoardManager implements IDocDemoManagerListener {

	static Logger logger = Logger.getLogger(BoardManager.class.getName());
	
	ArrayList<Board> boards = new ArrayList<Board>();
	private List<BoardCreatedListener> boardCreatedListeners = new ArrayList<BoardCreatedListener>();
	
	BoardManager(){
		DocDemoManager.setListener(this);
	}
	
	static class BoardManagerHolder {
		public static BoardManager instance = new BoardManager();
	}
	
	public static BoardManager getInstance(){
		return BoardManagerHolder.instance;
	}
	
	public boolean removeBoard(Board board){
		// contains and remove run under one lock, so two concurrent callers cannot both report
		// true for the same board.
		synchronized (this) {
			if(boards.contains(board)){
				boards.remove(board);
				return true;
			}
			return false;
		}
	}
	
	public void addCreatedListener(BoardCreatedListener listener){
		boardCreatedListeners.add(listener);
	}
	
	public void removeCreatedListener(BoardCreatedListener listener){
		boardCreatedListeners.remove(listener);
	}
	
	@Override
	public void onCreate(DocDemoHandler docHandler) {
		if(this.boards.size() > 0){
			List<Board> temp = new ArrayList<Board>();
			// A copy is needed because close() calls removeBoard, which shrinks boards during the
			// loop; indexing the live list would skip every other board.
			temp.addAll(boards);
			for(int i = 0; i< temp.size(); i++){
				temp.get(i).close();
			}
		}
		Board board = new Board(docHandler);
		boards.add(board);
		
		for(int i = 0; i < boardCreatedListeners.size(); i ++){
			boardCreatedListeners.get(i).onBoardCreated(board);
		}
	}

}
