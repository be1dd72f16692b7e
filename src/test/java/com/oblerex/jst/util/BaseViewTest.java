/*
 * Builds each layout with a surface size and reads its per-video model matrices, where the
 * assertions treat entries 0 and 5 as x and y scale and entries 12 and 13 as x and y offset.
 */
package com.oblerex.jst.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The layouts' scale matrices: each video keeps its aspect inside its cell. */
public class BaseViewTest {

	private static final float E = 1e-4f;

	@Test
	public void aVideoKeepsItsAspectOnTheSurface() {
		View_1 one = new View_1(1280, 720);
		// 4:3 until a frame says otherwise: 960 of the 1280 px width.
		assertEquals(0.75f, one.mModelMats[0][0], E);
		assertEquals(1.0f, one.mModelMats[0][5], E);
		one.SetScale(0, 1280, 720);
		assertEquals(1.0f, one.mModelMats[0][0], E);
		one.SetScale(0, 720, 1280);
		// A 720x1280 video on a 1280x720 surface: the video's aspect 720/1280 = 0.5625 times the
		// surface's 720/1280 = 0.5625 gives a width scale of about 0.3164.
		assertEquals(720 / 1280f * 720 / 1280f, one.mModelMats[0][0], E);
	}

	@Test
	public void theLargeVideoStaysInTheRightTwoThirdsBesideAPortraitOne() {
		View_1_S one = new View_1_S(1280, 720);
		one.SetScale(0, 720, 1280);
		// An offset of 1/3 is the middle of the span from -1/3 to 1, which is the right two-thirds
		// of the -1 to 1 width.
		assertEquals(1 / 3f, one.mModelMats[1][12], E);
		View_2_S two = new View_2_S(1280, 720);
		two.SetScale(0, 720, 1280);
		assertEquals(1 / 3f, two.mModelMats[2][12], E);
	}

	@Test
	public void fourVideosShareTheSurfaceInQuarters() {
		View_4 four = new View_4(800, 600);
		assertEquals(4, four.GetVideoCount());
		for (float[] m : four.mModelMats) {
			assertEquals(0.5f, m[0], E);
			assertEquals(0.5f, m[5], E);
		}
		assertArrayEquals(new float[] { -0.5f, 0.5f }, new float[] { four.mModelMats[0][12], four.mModelMats[0][13] }, E);
		assertArrayEquals(new float[] { 0.5f, -0.5f }, new float[] { four.mModelMats[3][12], four.mModelMats[3][13] }, E);
	}
}
