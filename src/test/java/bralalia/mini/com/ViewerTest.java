/*
 * Opens the image viewer from a category list and checks fitting, paging, flings, the long-press
 * bar, the wallpaper and saving through the folder chooser. Each step to another image finishes
 * the current viewer and starts a new one, so the tests follow the chain with next. A shadow
 * replaces WallpaperManager and can hold the wallpaper call with a latch, so closing the viewer
 * mid-call can be tested. The save tests either go through FileSaveActivity or hand back its
 * result directly, and can hold the background save task.
 */
package bralalia.mini.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import bralalia.mini.explorer.FileSaveActivity;
import bralalia.mini.pojo.ImageObj;

public class ViewerTest extends AppTest {

	/** Waits until the viewer shows its image, laid out. */
	private static ImageViewActivity shown(ImageViewActivity v) {
		ImageView iv = (ImageView) v.findViewById(R.id.iv);
		// Both the drawable and a finished layout are needed before the view sizes are read.
		waitFor(() -> iv.getDrawable() != null && !iv.isLayoutRequested());
		return v;
	}

	/** Taps the image in the list and opens the viewer it asks for. */
	private static ImageViewActivity tap(ImageListActivity list, String desc) {
		ListTest.tapCell(ListTest.grid(list), desc);
		return next(list, ImageViewActivity.class);
	}

	private static String desc(Activity viewer) {
		// The viewer's image arrives as the serializable extra "key".
		return ((ImageObj) viewer.getIntent().getSerializableExtra("key")).getDesc();
	}

	@Test
	public void viewerFitsTheImageToTheScreenWidthAndStepsThroughThePage() {
		ImageViewActivity v = shown(tap(openList(R.id.meivlayout), "01"));
		View iv = v.findViewById(R.id.iv);
		assertEquals(320, iv.getWidth());
		// Image 01 is 480x640; fitted to the 320 px width, its height is 320*640/480 = 426 by
		// integer division.
		assertEquals(320 * 640 / 480, iv.getHeight());
		expectToast("已经是本页第一张，请返回翻上一页！", () -> v.findViewById(R.id.prebtn).performClick());

		ImageViewActivity cur = v;
		for (int i = 2; i <= 6; i++) {
			// Each next click finishes the current viewer and starts one for the following image,
			// up to 06.
			cur.findViewById(R.id.nextbtn).performClick();
			assertTrue(cur.isFinishing());
			cur = next(cur, ImageViewActivity.class);
			assertEquals("0" + i, desc(cur));
		}
		ImageViewActivity last = shown(cur);
		// The sixth image is shown 200 px wide rather than at the full screen width.
		assertEquals(200, last.findViewById(R.id.iv).getWidth());
		expectToast("已经是本页最后一张，请返回翻下一页！", () -> last.findViewById(R.id.nextbtn).performClick());
		last.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(last.isFinishing());
	}

	/** A touch on the viewer below the image, moving by dx between down and up. */
	private static void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// The move is sent halfway between down and up, over 40 ms in all.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 450, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160 + dx / 2, 450, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx, 450, 0));
	}

	@Test
	public void flingLeftShowsTheNextImageAndFlingRightOnTheFirstCloses() {
		ImageListActivity list = openList(R.id.meivlayout);
		ImageViewActivity v = shown(tap(list, "01"));
		swipe(v.findViewById(R.id.onelayout), -150);
		// A move of -150 is a leftward fling and opens the following image.
		assertEquals("02", desc(next(v, ImageViewActivity.class)));

		ImageViewActivity first = shown(tap(list, "01"));
		swipe(first.findViewById(R.id.onelayout), 150);
		// On the first image a rightward fling closes the viewer without starting another.
		assertTrue(first.isFinishing());
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	/**
	 * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks, so it can't
	 * load; this one takes the wallpaper in its place.
	 */
	@Implements(WallpaperManager.class)
	public static class WallpaperShadow {
		static Bitmap wallpaper;
		/**
		 * Records whether the bitmap was already recycled at the moment it was handed over.
		 */
		static boolean recycled;
		/** When set, the wallpaper is taken only once it opens. */
		static CountDownLatch gate;

		@Implementation
		protected void setBitmap(Bitmap bitmap) throws InterruptedException {
			// A latch that has been counted down no longer blocks, so a gate left over from
			// another test doesn't hold later calls.
			if (gate != null) {
				gate.await();
			}
			wallpaper = bitmap;
			recycled = bitmap.isRecycled();
		}
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void longPressShowsTheBarAndTheWallpaperButtonSetsIt() {
		ImageViewActivity v = shown(tap(openList(R.id.meivlayout), "01"));
		View one = v.findViewById(R.id.onelayout);
		long t = SystemClock.uptimeMillis();
		one.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 450, 0));
		// The bar must show while the finger is still down; the up event comes 700 ms after the
		// down.
		waitFor(() -> v.findViewById(R.id.barLayout).getVisibility() == View.VISIBLE);
		one.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 160, 450, 0));
		View wallpaper = v.findViewById(R.id.wallpaperbtn);
		assertEquals(View.VISIBLE, wallpaper.getVisibility());
		expectToast("设置壁纸成功!", () -> wallpaper.performClick());
		assertNotNull(WallpaperShadow.wallpaper);
	}

	@Test
	@Config(shadows = WallpaperShadow.class)
	public void closingWhileTheWallpaperIsSetKeepsItsImageUntilItIsDone() {
		ImageViewActivity v = shown(tap(openList(R.id.meivlayout), "01"));
		// The latch holds setBitmap until after the viewer has been closed.
		WallpaperShadow.gate = new CountDownLatch(1);
		v.findViewById(R.id.wallpaperbtn).performClick();
		v.findViewById(R.id.backbtn).performClick();
		WallpaperShadow.gate.countDown();
		waitFor(() -> "设置壁纸成功!".equals(toast()));
		// The bitmap was whole when handed over, and is recycled only after setting has finished.
		assertFalse(WallpaperShadow.recycled);
		assertTrue(WallpaperShadow.wallpaper.isRecycled());
	}

	@Test
	public void saveWritesTheJpegIntoTheFolderChosen() throws Exception {
		ImageViewActivity v = shown(tap(openList(R.id.meivlayout), "01"));
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		// A PNG and a text file are added at the root: the chooser lists the PNG and the folder
		// but not the text file.
		new File(Environment.getExternalStorageDirectory(), "a.png").createNewFile();
		new File(Environment.getExternalStorageDirectory(), "b.txt").createNewFile();
		v.findViewById(R.id.savebtn).performClick();
		Intent request = shadowOf(v).peekNextStartedActivityForResult().intent;
		// The save asks for a folder with request code 100.
		assertEquals(100, shadowOf(v).peekNextStartedActivityForResult().requestCode);
		FileSaveActivity chooser = next(v, FileSaveActivity.class);
		ListView files = (ListView) chooser.findViewById(R.id.fileList);
		waitFor(() -> findText(files, "a.png") != null && findText(files, "Pictures") != null);
		assertNull(findText(files, "b.txt"));

		tapRow(files, "Pictures");
		assertEquals(pictures.getPath(), text(chooser, R.id.path));
		// Back in the chooser goes up one folder rather than closing it.
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Environment.getExternalStorageDirectory().getPath(), text(chooser, R.id.path));
		assertFalse(chooser.isFinishing());
		tapRow(files, "Pictures");
		chooser.findViewById(R.id.savebtn).performClick();
		assertTrue(chooser.isFinishing());

		shadowOf(v).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		File saved = new File(pictures, "01.png");
		waitFor(() -> ("已经保存到:" + saved.getPath()).equals(toast()));
		FileInputStream in = new FileInputStream(saved);
		// 0xFF 0xD8 is the JPEG start marker, so the file is JPEG data despite its .png name.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();
	}

	@Test
	public void closingWhileSavingStillWritesTheImageAndClosesTheDialog() {
		ImageListActivity list = openList(R.id.meivlayout);
		ListTest.tapCell(ListTest.grid(list), "01");
		// The viewer is built through a controller so the test can destroy it itself.
		ActivityController<ImageViewActivity> c = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		ImageViewActivity v = shown(c.get());
		v.findViewById(R.id.savebtn).performClick();
		Intent request = shadowOf(v).getNextStartedActivityForResult().intent;
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected in the list instead of run, so the save is still pending
		// when the viewer closes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		File root = Environment.getExternalStorageDirectory();
		shadowOf(v).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", root.getPath()));
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(saving.isShowing());
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.destroy();
		// Destroying the viewer dismisses the saving dialog even though the save has not run yet.
		assertFalse(saving.isShowing());
		// Running the held task afterwards must still write a non-empty file.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(root, "01.png").length() > 0);
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void cancelledTouchOnTheScrollingImageMakesNoLongPress() {
		ImageViewActivity v = shown(tap(openList(R.id.meivlayout), "01"));
		View scroll = v.findViewById(R.id.imgscr);
		assertTrue(scroll.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		for (View view : new View[] { scroll, v.findViewById(R.id.onelayout) }) {
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
			// Each view gets a down and then a cancel at the same spot, so no long press may
			// follow.
			view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 160, 100, 0));
		}
		// A second passes on the main looper, more than a long press needs, yet the bar stays
		// hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, v.findViewById(R.id.barLayout).getVisibility());
	}

	@Test
	public void offlineViewerShowsTheCachedCopyOrSaysNoNetwork() {
		ImageListActivity list = openList(R.id.meivlayout);
		// The first visit caches 01 before the network goes away.
		shown(tap(list, "01")).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		network(null);
		shown(tap(list, "01"));
		// 02 was never cached, so offline it only gives the no-network toast.
		expectToast("没有可用的网络!", () -> tap(list, "02"));
	}
}
