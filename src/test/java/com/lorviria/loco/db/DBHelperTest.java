package com.lorviria.loco.db;

import static org.junit.Assert.assertEquals;

import com.lorviria.loco.api.datas.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void storesContactsAndReadsThemBack() {
        // Robolectric gives each test a fresh application, so the table starts empty.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        User ann = new User();
        ann.setName("ann");
        ann.setPhoneNumber("+905551112233");
        User bob = new User();
        bob.setName("bob");
        bob.setPhoneNumber("+905554445566");
        db.insertUser(ann);
        db.insertUser(bob);

        // getAll returns rows in insertion order.
        List<User> all = db.getAll();
        assertEquals(2, db.numberOfRows());
        assertEquals("ann", all.get(0).getName());
        assertEquals("+905554445566", all.get(1).getPhoneNumber());

        db.deleteAll();
        assertEquals(0, db.getAll().size());
    }

    @Test
    public void anUpgradeStartsTheContactTableAfresh() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        User ann = new User();
        ann.setName("ann");
        ann.setPhoneNumber("+905551112233");
        db.insertUser(ann);
        // After an upgrade the old rows are gone but the table still accepts inserts.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.numberOfRows());
        db.insertUser(ann);
        assertEquals(1, db.numberOfRows());
    }
}
