package com.rallenor.callrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDebug;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private File allCalls;
    private File favorites;
    private ActivityController<CallRecorder> controller;
    private CallRecorder main;

    @Before
    public void setUp() {
        Waits.runAsyncTasksInline();
        ContactsProvider.install(new String[]{"7", "Ann Lee", "5551234"});
        allCalls = new File(SettingsStore.getInstance().getDefaultLocation());
        favorites = new File(SettingsStore.getInstance().getFavoritesLocation());
        allCalls.mkdirs();
        favorites.mkdirs();
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** A recording made daysAgo days back; with a callbox row when duration is given. */
    private File recording(File folder, String number, int daysAgo, String duration) throws Exception {
        long time = CallRowAdapter.startOfDay(System.currentTimeMillis()) - daysAgo * DAY + 3600000;
        File file = new File(folder, "callrec_inc_" + time + "_" + number + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2000]);
        out.close();
        file.setLastModified(time);
        if (duration != null) {
            Recording rec = RecordingCleaner.fromFile(file);
            rec.callType = "out";
            rec.duration = duration;
            rec.size = 2000;
            CallRecordManager.getInstance().insertRecord(rec);
        }
        return file;
    }

    private void launch() {
        controller = Robolectric.buildActivity(CallRecorder.class).setup().visible();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ListView list(int index) {
        return (ListView) main.listFragment(index).getView().findViewById(R.id.play_file_list);
    }

    private ArrayList<String> titles(ListView list) {
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Recording rec = (Recording) list.getAdapter().getItem(i);
            titles.add(rec.isHeader ? "header" : rec.isSeparator ? "day" : rec.title);
        }
        return titles;
    }

    @Test
    public void allCallsListsRecordingsNewestFirstByDayAndSearchFiltersThem() throws Exception {
        recording(allCalls, "5551234", 0, "65");
        recording(allCalls, "5550001", 2, null); // no callbox row: read from its name
        recording(allCalls, "5550002", 2, "5");
        SettingsStore.getInstance().setNewRecordingsCount(3);
        launch();
        assertEquals(0, SettingsStore.getInstance().getNewRecordingsCount()); // seen
        ListView list = list(0);
        ArrayList<String> titles = titles(list);
        assertEquals("header", titles.get(0));
        assertEquals("day", titles.get(1));
        assertEquals("Ann Lee", titles.get(2));
        assertEquals("day", titles.get(3));
        assertEquals(6, titles.size());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("01:05", ((TextView) row.findViewById(R.id.tv_length_player)).getText().toString());
        assertEquals("2.0 kB", ((TextView) row.findViewById(R.id.ic_player_call_size)).getText().toString());
        assertEquals("5551234", ((TextView) row.findViewById(R.id.phone_number)).getText().toString());

        ((EditText) main.findViewById(R.id.search_text)).setText("0001");
        assertEquals("[header, day, 5550001]", titles(list).toString());
        ((EditText) main.findViewById(R.id.search_text)).setText("");
        assertEquals(6, list.getAdapter().getCount());

        int open = 0;
        for (SQLiteDebug.DbStats db : SQLiteDebug.getDatabaseInfo().dbStats) if (db.dbName.contains("callrec.db")) open++;
        assertEquals(0, open); // each lookup closed its database

        recording(allCalls, "5550003", 0, "5"); // a file changed by a sync
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(AppConstants.SYNC_INTENT_FILE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, list.getAdapter().getCount());
    }

    private int emptyImage(int index) {
        return main.listFragment(index).getView().findViewById(R.id.empty_list).getVisibility();
    }

    @Test
    public void emptyFolderShowsTheEmptyImage() {
        launch();
        assertEquals(View.VISIBLE, emptyImage(0));
        assertEquals(View.VISIBLE, emptyImage(1));
    }

    @Test
    public void graphCountsCallsPerDayAndItsPointScrollsToThatDay() throws Exception {
        for (int i = 0; i < 12; i++) {
            recording(allCalls, "55500" + (10 + i), 0, "5");
            recording(allCalls, "55501" + (10 + i), 3, "5");
        }
        launch();
        ListView list = list(0);
        Graphview graph = (Graphview) main.findViewById(R.id.graph);
        assertEquals(12, graph.points.get(0).state);
        assertEquals(12, graph.points.get(3).state);

        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        PointHitArea threeDaysAgo = graph.hitAreas.get(3); // drawn left to right: index 3 is 6 - 3
        assertEquals(graph.points.get(3), threeDaysAgo.point);
        float x = threeDaysAgo.bounds.centerX(), y = threeDaysAgo.bounds.centerY();
        graph.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        graph.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, list.getFirstVisiblePosition()); // header, today, 12 calls, then the separator of that day
    }

    @Test
    public void tapOnRowPlaysItInThePanel() throws Exception {
        File file = recording(allCalls, "5551234", 0, "60");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        launch();
        ListView list = list(0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CallRecorder.panelOpen);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        View panel = main.findViewById(R.id.player_container);
        panel.findViewById(R.id.av_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player[0].getCurrentPositionRaw(), 200);
        View cover = main.findViewById(R.id.fab_menu_slide_background);
        main.floatingMenu.open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu tells its toggle after its buttons
        assertEquals(View.VISIBLE, cover.getVisibility());
        main.findViewById(R.id.fab_speaker).performClick(); // the open recording plays through the earpiece
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, cover.getVisibility()); // the menu closed, its cover with it
        assertFalse(SettingsStore.getInstance().isPlaybackSpeaker());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        panel.findViewById(R.id.av_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        panel.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CallRecorder.panelOpen);

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer before = player[0];
        main = controller.recreate().get(); // turned: the panel's fragment comes back with its saved state
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0] != before && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        main.findViewById(R.id.player_container).findViewById(R.id.av_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
    }

    @Test
    public void unreadableRecordingShowsTheErrorAndItsButtonsDoNothing() throws Exception {
        File missing = recording(allCalls, "5551234", 0, "60");
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getAbsolutePath()), new java.io.IOException("gone"));
        launch();
        ListView list = list(0);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CallPlayer received error"));
        View panel = main.findViewById(R.id.player_container);
        panel.findViewById(R.id.av_play).performClick(); // nothing to play: no crash
        panel.findViewById(R.id.av_forward).performClick();
        panel.findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CallRecorder.panelOpen);
    }

    private void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void selectionCanBeSharedMovedAndDeleted() throws Exception {
        File first = recording(allCalls, "5551234", 0, "60");
        File second = recording(allCalls, "5550002", 1, "30");
        launch();
        ListView list = list(0);
        longPress(list, 2);
        assertTrue(CallRecorder.longPressActive);
        main.findViewById(R.id.btn_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, RecordingVault.getInstance().getList(0).size());
        main.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        assertFalse(CallRecorder.longPressActive);

        longPress(list, 4); // the second recording, after its day's separator
        ((EditText) main.findViewById(R.id.search_text)).setText("0002"); // now the first row
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewWithTag("check_frame").getVisibility());
        ((EditText) main.findViewById(R.id.search_text)).setText("");
        main.findViewById(R.id.btn_move).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File moved = new File(favorites, second.getName());
        assertTrue(moved.exists() && !second.exists());
        assertEquals("30", CallRecordManager.getInstance().findRecord(moved.getAbsolutePath(), moved).duration);
        assertEquals(3, list(0).getAdapter().getCount());
        assertEquals(2, list(1).getAdapter().getCount()); // favorites: the day and the recording

        longPress(list, 2);
        main.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals("0", CallRecordManager.getInstance().findRecord(first.getAbsolutePath(), first).duration); // row gone
        assertEquals(0, list(0).getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyImage(0));
    }

    private NewNoteActivity openNote(File file) {
        Intent intent = new Intent().putExtra("file", file.getAbsolutePath()).putExtra("name", file.getName())
                .putExtra("folder", file.getParent());
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    /** Opens the note screen from the selection bar over the list's row, as the user does. */
    private NewNoteActivity noteFromList(int position) {
        longPress(list(0), position);
        main.findViewById(R.id.btn_note).performClick();
        return Robolectric.buildActivity(NewNoteActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void noteIsKeptAndNameChangeRenamesTheFile() throws Exception {
        File file = recording(allCalls, "5551234", 0, "60");
        launch();
        NewNoteActivity note = noteFromList(2);
        ((EditText) note.findViewById(R.id.edit_note)).setText("call back Friday");
        ((EditText) note.findViewById(R.id.edit_filename)).setText("ann_friday");
        note.findViewById(R.id.ok_button).performClick();
        shadowOf(main).receiveResult(note.getIntent(), shadowOf(note).getResultCode(),
                shadowOf(note).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        File renamed = new File(allCalls, "ann_friday.mp3");
        assertTrue(renamed.exists() && !file.exists());
        ((EditText) main.findViewById(R.id.search_text)).setText("friday");
        assertEquals("[header, day, Ann Lee]", titles(list(0)).toString()); // the list holds the new note at once
        NewNoteActivity reopened = noteFromList(2);
        assertEquals("ann_friday", ((EditText) reopened.findViewById(R.id.edit_filename)).getText().toString());
        assertEquals("call back Friday", ((EditText) reopened.findViewById(R.id.edit_note)).getText().toString());
        assertEquals("60", CallRecordManager.getInstance().findRecord(renamed.getAbsolutePath(), renamed).duration);
    }

    @Test
    public void emptyNameKeepsTheFileButSavesTheNote() throws Exception {
        File file = recording(allCalls, "5550001", 0, null); // no callbox row yet
        NewNoteActivity note = openNote(file);
        ((EditText) note.findViewById(R.id.edit_note)).setText("unknown caller");
        ((EditText) note.findViewById(R.id.edit_filename)).setText("");
        note.findViewById(R.id.ok_button).performClick();
        assertTrue(file.exists());
        assertEquals("unknown caller", CallRecordManager.getInstance().findRecord(file.getAbsolutePath(), file).note);
    }
}
