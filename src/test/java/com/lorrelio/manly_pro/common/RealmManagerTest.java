package com.lorrelio.manly_pro.common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The material database: ChestItem and DescItem stored and read back, and the favourite toggle. */
@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {
    private final RealmManager db = RealmManager.getInstance();

    @Before
    public void open() {
        db.getRealm(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.closeRealm();
    }

    private static void write(Object item) {
        RealmManager.getInstance().executeTransaction((io.realm.RealmObject) item, null, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        });
    }

    @Test
    public void chestItemsRoundTripByKeyTypeAndSubtypeAndAWriteWithTheSameKeyUpdates() {
        ChestItem item = new ChestItem();
        item.setUniqueID(7);
        item.setVip(1);
        item.setThumbnailUrl("t");
        item.setOriginalUrl("o");
        item.setType("beard");
        item.setSubType("full");
        item.setWidth(30);
        item.setHeight(40);
        item.setDisplayName("Full");
        item.setDisPlayColor("#ff0000");
        item.setLimitedFree(1);
        item.setIsFavourite(true);
        item.setPosition(3);
        write(item);
        item.setDisplayName("Full beard");
        write(item);

        ChestItem read = db.queryFirst(ChestItem.class, "uniqueID", 7);
        assertEquals("Full beard", read.getDisPlayName());
        assertEquals(1, read.getIsVip());
        assertEquals("o", read.getOriginalUrl());
        assertEquals(40, read.getHeight());
        assertEquals(1, read.getIsLimitedFree());
        assertEquals(3, read.getPosition());
        assertEquals("", read.getExtraConfig());
        assertTrue(read.getIsFavourite());
        assertEquals(1, db.queryList(ChestItem.class, "type", "beard", null).size());
        assertEquals(1, db.queryList(ChestItem.class, "subType", "full", null).size());
        assertEquals(1, db.queryListByInt(ChestItem.class, "isFavourite", 1, null).size());
        assertNull(db.queryFirst(ChestItem.class, "uniqueID", 8));

        db.toggleBooleanField(ChestItem.class, "uniqueID", 7);
        assertFalse(db.queryFirst(ChestItem.class, "uniqueID", 7).getIsFavourite());
        assertEquals(0, db.queryListByInt(ChestItem.class, "isFavourite", 1, null).size());
    }

    @Test
    public void descItemsAreFoundByTheirType() {
        DescItem item = new DescItem();
        item.setUniqueID(31);
        item.setDesc("beard_full");
        item.setTitleText("Full");
        item.setSubtitleText("beard");
        write(item);

        List<DescItem> found = db.queryList(DescItem.class, "type", "beard", null);
        assertEquals(1, found.size());
        assertEquals("beard_full", found.get(0).getDesc());
        assertEquals("Full", found.get(0).getTitleText());
        assertEquals("beard", found.get(0).getSubtitleText());
        assertTrue(db.queryList(DescItem.class, "type", "hair", null).isEmpty());
    }
}
