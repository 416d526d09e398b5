/*
 * Callback that BoardManager invokes with each newly created Board.
 */
package com.torvodex.meetinglib.board;

public interface BoardCreatedListener {
	public void onBoardCreated(Board board);
}
