package com.rallenor.callrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTabTest {
    private CallRecorder main;
    private RecordTypeStore store;

    @Before
    public void setUp() {
        Waits.runAsyncTasksInline();
        store = RecordTypeStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private ListView openContactsTab() {
        main = Robolectric.buildActivity(CallRecorder.class).setup().visible().get();
        main.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ListView) fragment().getView().findViewById(R.id.contact_list);
    }

    private ContactListFragment fragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactListFragment) return (ContactListFragment) f;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstVisitFillsTheListsAndShowsEachContactWithInitialsAndPhoto() throws Exception {
        ContactsProvider.install(new String[]{"3", "Ann Lee", "5551234"}, new String[]{"8", "Bob", "5559876"});
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContactsProvider.photo = png.toByteArray();

        final ListView list = openContactsTab();
        assertTrue(store.containsContact("3", 0) && store.containsContact("8", 1));
        assertEquals(8, SettingsStore.getInstance().getLastContactId());
        assertEquals("1", store.getRecordType());
        assertEquals(2, list.getAdapter().getCount());
        View ann = list.getAdapter().getView(0, null, list);
        assertEquals("Ann Lee", text(ann, R.id.user_name));
        assertEquals("5551234", text(ann, R.id.phone_number));
        assertEquals("A", text(ann, R.id.first_letter));
        assertEquals("L", text(ann, R.id.second_letter));
        assertTrue(((CheckBox) ann.findViewById(R.id.check_contact)).isChecked());
        final ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.avatar_image);
        Waits.await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
    }

    @Test
    public void choicesStoreTheTypeAndCheckBoxesChangeThatChoicesList() throws Exception {
        ContactsProvider.install(new String[]{"3", "Ann Lee", "5551234"});
        ListView list = openContactsTab();
        main.findViewById(R.id.rb3).performClick();
        assertEquals("3", store.getRecordType());
        assertEquals(main.getString(R.string.detail_instructions_record_contacts),
                ((TextView) main.findViewById(R.id.detail_incstructions)).getText().toString());
        CheckBox check = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.check_contact);
        assertFalse(check.isChecked()); // list 2 starts empty
        check.performClick();
        assertTrue(store.containsContact("3", 2));
        check.performClick();
        assertFalse(store.containsContact("3", 2));
        assertTrue(store.containsContact("3", 0));

        main.findViewById(R.id.rb2).performClick();
        assertEquals("2", store.getRecordType());
    }

    @Test
    public void laterVisitAddsNewContactsAndSearchNarrowsTheRows() throws Exception {
        ContactsProvider.install(new String[]{"3", "Ann Lee", "5551234"});
        openContactsTab().getAdapter();
        ContactsProvider.contacts.add(new String[]{"12", "Carl Diaz", "5550012"});
        final ListView list = openContactsTab();
        Waits.await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.containsContact("12", 0) && store.containsContact("12", 1);
            }
        });
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) main.findViewById(R.id.search_text)).setText("car");
        Waits.await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Carl Diaz", text(list.getAdapter().getView(0, null, list), R.id.user_name));
    }

    @Test
    public void emptyContactsProviderShowsNoRows() {
        ContactsProvider.install();
        ListView list = openContactsTab();
        assertNull(list.getAdapter());
        ((EditText) main.findViewById(R.id.search_text)).setText("x");
        assertNotNull(fragment().getView());
    }
}
