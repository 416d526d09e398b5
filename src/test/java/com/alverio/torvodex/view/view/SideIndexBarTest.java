package com.alverio.torvodex.view.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The letter under the finger on the contact index bar. */
public class SideIndexBarTest {

	@Test
	public void letterFollowsHeightAndStaysInRange() {
		int height = 270; // 10 px per letter
		assertEquals("A", SideIndexBar.LETTERS[SideIndexBar.letterIndex(0, height)]);
		assertEquals("B", SideIndexBar.LETTERS[SideIndexBar.letterIndex(10, height)]);
		assertEquals("Z", SideIndexBar.LETTERS[SideIndexBar.letterIndex(259, height)]);
		assertEquals("#", SideIndexBar.LETTERS[SideIndexBar.letterIndex(265, height)]);
		// Sliding past either end keeps the first or the last letter.
		assertEquals("A", SideIndexBar.LETTERS[SideIndexBar.letterIndex(-30, height)]);
		assertEquals("#", SideIndexBar.LETTERS[SideIndexBar.letterIndex(400, height)]);
	}
}
