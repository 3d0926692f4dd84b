/*
 * Exercises DatabaseHandler in the Robolectric application context, with a new handler before each
 * test. It covers events, bookmarks on beacon items, about entries by CMS type, and images. Each
 * test adds rows and then checks what the handler's queries return, through event ids and through
 * the sizes and first entries of lists. The last test also calls onUpgrade directly, then checks
 * that the old data is gone and the tables still accept rows.
 */
package com.drabedex.morarka.sqlitedata;

import com.drabedex.morarka.models.AboutModel;
import com.drabedex.morarka.models.BeaconDetails;
import com.drabedex.morarka.models.EventModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private DatabaseHandler db;

    @Before
    public void setUp() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private static EventModel event(String id, String date) {
        // The second argument, 10, is the value getEventDetails(10) selects on, so the events made
        // here never show under 11.
        return new EventModel(id, "10", "d" + id, "n", "t" + id, "p", date, "", "0", "0", "0");
    }

    private static String ids(ArrayList<EventModel> events) {
        StringBuilder s = new StringBuilder();
        for (EventModel e : events) s.append(e.getId()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void upcomingEventsComeByDateAndExpiredOnesApart() {
        db.addEventDetails(event("1", "2031-05-01 10:00:00"), 0);
        db.addEventDetails(event("2", "2030-01-01 09:00:00"), 0);
        db.addEventDetails(event("3", "2020-01-01 09:00:00"), 1);
        // Adding id 2 again, with another date and the expired flag set, changes nothing: event 2
        // stays upcoming and does not join the expired list.
        db.addEventDetails(event("2", "2019-01-01 09:00:00"), 1);

        // Upcoming events come in date order: event 2, in 2030, before event 1, in 2031.
        assertEquals("2 1", ids(db.getEventDetails(10)));
        assertEquals("3", ids(db.getExpiredEvent()));

        // Setting the flag to 1 moves event 1 from the upcoming list to the expired one, which
        // then reads 3 1.
        db.updateExpireEvent("1", 1);
        assertEquals("2", ids(db.getEventDetails(10)));
        assertEquals("3 1", ids(db.getExpiredEvent()));
        assertEquals("", ids(db.getEventDetails(11)));
    }

    @Test
    public void eventAnswerIsKept() {
        db.addEventDetails(event("4", "2031-05-01 10:00:00"), 0);
        // updateEvent returns the number of rows it changed: 1 for a stored id, 0 for the unknown
        // id 5.
        assertEquals(1, db.updateEvent("4", 0, 0, 1));
        EventModel e = db.getEventDetails("4").get(0);
        assertEquals("0", e.getIntrested());
        assertEquals("1", e.getMaybe());
        assertEquals(0, db.updateEvent("5", 1, 0, 0));
    }

    @Test
    public void bookmarkStatusFollowsUpdatesPerItem() {
        db.addBeaconDetails(new BeaconDetails(7, 10, "Vase", "d", "h", "", "", "", "", "M", "img/7.png"));
        db.addBeaconDetails(new BeaconDetails(8, 10, "Coin", "d", "h", "", "", "", "", "M", "img/8.png"));
        // Status is read with string ids and stays 0 until it is updated, even for item 9, which
        // was never added.
        assertEquals(0, db.getbookmarkStatus("10", "7"));
        assertEquals(0, db.getBookmarkDetails(1, 10).size());

        assertEquals(1, db.updateBookmarkDetails(7, 1, "2026-12-01"));
        assertEquals(1, db.getbookmarkStatus("10", "7"));
        assertEquals(0, db.getbookmarkStatus("10", "8"));
        ArrayList<BeaconDetails> marked = db.getBookmarkDetails(1, 10);
        assertEquals(1, marked.size());
        assertEquals("Vase", marked.get(0).getName());
        assertEquals(0, db.getbookmarkStatus("10", "9"));

        db.updateBookmarkDetails(7, 0, "2026-12-02");
        assertEquals(0, db.getBookmarkDetails(1, 10).size());
    }

    private static AboutModel about(int id, String cmsType) {
        AboutModel about = new AboutModel(id, 10, "t" + id, "", "d", "", "h");
        about.setCmsType(cmsType);
        return about;
    }

    @Test
    public void aboutEntriesAreSortedByType() {
        db.addAboutDetails(about(1, "location"));
        db.addAboutDetails(about(2, "festival"));
        db.addAboutDetails(about(3, "history"));
        db.addAboutDetails(about(4, null));

        assertEquals(1, db.getAboutDetailsWithCms(10, "location").get(0).getId());
        ArrayList<AboutModel> festivals = db.getAboutDetailsWithCms(10, "festival");
        assertEquals(1, festivals.size());
        assertEquals(2, festivals.get(0).getId());
        // Three entries under 10 have a type other than festival, counting the one with no type,
        // yet only two come back.
        ArrayList<AboutModel> others = db.getAboutDetailsWithNotCms(10, "festival");
        assertEquals(2, others.size());
        assertEquals(0, db.getAboutDetailsWithCms(11, "location").size());
    }

    @Test
    public void oneImageIsDeletedAndAnUpgradeRebuildsEveryTable() {
        db.addImage(7, "a.png");
        db.addImage(7, "b.png");
        db.addImage(8, "c.png");
        // Only one image row goes: b.png remains of item 7's two images, and item 8's image is
        // untouched.
        db.deleteImage(1, 10, 7);
        assertEquals("[b.png]", db.getImageUrl(7).toString());
        assertEquals("[c.png]", db.getImageUrl(8).toString());

        // After onUpgrade the images are gone, while events can still be added and read.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getImageUrl(8).size());
        db.addEventDetails(event("1", "2031-05-01 10:00:00"), 0);
        assertEquals("1", ids(db.getEventDetails(10)));
    }
}
