/*
 * Robolectric tests of the local caches: the column, news detail, news comment and view-record
 * DAOs from the DaoManager singleton, and the adverts table behind SQLiteHelper. Each test writes
 * through a DAO or the helper and reads back, to check how entries are keyed. A second save under
 * the same id replaces the first, a lookup of an unknown id gives null, and the clear calls leave
 * nothing to read.
 */
package com.fenmevik.baseproject.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenmevik.baseproject.database.ColumnData;
import com.fenmevik.baseproject.database.NewsCommentData;
import com.fenmevik.baseproject.database.NewsDetailData;
import com.fenmevik.baseproject.database.NewsRecord;
import com.fenmevik.baseproject.database.SQLiteHelper;
import com.fenmevik.baseproject.datamodel.OpenAdsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The DAOs below are all taken from this one manager, built on the test application.
     */
    private final DaoManager daos = DaoManager.getInstance(context);

    @Test
    public void columnJsonIsCachedOncePerColumn() {
        ColumnDataCacheDao dao = daos.getColumnDataCacheDao();
        // Two saves under column id 7. The second JSON must replace the first, which leaves a
        // count of 1.
        for (String json : new String[]{"{\"page\":1}", "{\"page\":2}"}) {
            ColumnData data = new ColumnData();
            data.setmColumnId("7");
            data.setmColumnJson(json);
            dao.save(data);
        }
        assertEquals("{\"page\":2}", dao.findColumnData("7").getmColumnJson());
        assertEquals(1, dao.count());
        assertNull(dao.findColumnData("8"));
    }

    @Test
    public void newsDetailAndCommentsAreCached() {
        NewsDetailData detail = new NewsDetailData();
        detail.setmNewsId("12");
        detail.setmNewsJson("{\"title\":\"t\"}");
        daos.getNewsDetailCacheDao().save(detail);
        NewsCommentData comments = new NewsCommentData();
        comments.setmNewsId("12");
        comments.setmNewCommentJson("{\"data\":[]}");
        daos.getNewsCommentCacheDao().save(comments);

        assertEquals("{\"title\":\"t\"}", daos.getNewsDetailCacheDao().findNewsDetailData("12").getmNewsJson());
        assertEquals("{\"data\":[]}", daos.getNewsCommentCacheDao().findNewsCommentData("12").getmNewCommentJson());
        // After DeleteDao, looking up the detail for id 12 gives null.
        daos.DeleteDao();
        assertNull(daos.getNewsDetailCacheDao().findNewsDetailData("12"));
    }

    @Test
    public void viewingTheSameNewsTwiceKeepsOneRecord() {
        ViewRecordCacheDao dao = daos.getPlayedRecordDao();
        for (int i = 0; i < 2; i++) {
            NewsRecord record = new NewsRecord();
            record.setmNewsId("5");
            record.setmNewsTitle("title " + i);
            // save returns true both for the new record and for the one that replaces it.
            assertEquals(true, dao.save(record));
        }
        assertEquals(1, dao.count());
        assertEquals("title 1", dao.findPlayRecord("5").getmNewsTitle());
    }

    @Test
    public void adsAreStoredAndMarkedDownloaded() {
        // openDB must be called before the inserts and reads on this helper.
        SQLiteHelper helper = new SQLiteHelper(context, "ads.db");
        helper.openDB();
        OpenAdsItem first = new OpenAdsItem();
        first.setImageurl("http://ads.example/1.png");
        OpenAdsItem second = new OpenAdsItem();
        second.setImageurl("http://ads.example/2.png");
        helper.insertMediaFileList(Arrays.asList(first, second));
        // Only the second URL gets a local path, and getAdsItemList's flag splits the two entries
        // on that. false gives entries not yet downloaded; true gives those that are.
        helper.updateMediaFile("http://ads.example/2.png", "/cache/2.png");

        List<OpenAdsItem> toDownload = helper.getAdsItemList(false);
        List<OpenAdsItem> downloaded = helper.getAdsItemList(true);
        assertEquals(1, toDownload.size());
        assertEquals("http://ads.example/1.png", toDownload.get(0).getImageurl());
        assertEquals("/cache/2.png", downloaded.get(0).getLocalurl());
        helper.deleteMediaFile();
        // After deleteMediaFile the result is null, not an empty list.
        assertNull(helper.getAdsItemList(true));
    }
}
