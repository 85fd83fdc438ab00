/*
 * Checks AndroidAuto's saved playlist and its query helper against content from the stub server's
 * search. saveServerContent fetches search("") synchronously and saves it. query starts
 * queryPlaylistAsync and waits for the first answer, which may be null. The tests expect r1 and r2
 * to be kept as playable items and r3 left out. Null input leaves the playlist alone, and a query
 * tries the server search, then a name match, then a random entry.
 */
package com.garrilin.streannott.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import com.garrilin.streannott.ServerBase;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Android Auto playlist helpers, against the stub server's content search.
 */
public class AndroidAutoTest extends ServerBase {

    private static void saveServerContent() {
        AndroidAuto.saveContentPlaylist(AppController.getInstance().getApiInterface().search("").blockingGet());
    }

    private static FeaturedContentDTO query(String input) {
        List<FeaturedContentDTO> answer = new ArrayList<>();
        // answer::add also records a null answer, so the wait ends even when nothing matched.
        AndroidAuto.queryPlaylistAsync(input, null, answer::add);
        waitFor(() -> !answer.isEmpty());
        // Only the first delivered answer is returned; any later callback is ignored.
        return answer.get(0);
    }

    @Test
    public void savesCarRadiosAsPlayableItems() {
        saveServerContent();
        assertTrue(AndroidAuto.isContentFromMediaPlaylist("r2"));
        assertFalse(AndroidAuto.isContentFromMediaPlaylist("r3"));
        List<MediaBrowserCompat.MediaItem> items = AndroidAuto.getMediaItemsPlaylist();
        // The stub's search is expected to yield two playable items, r1 first.
        assertEquals(2, items.size());
        MediaBrowserCompat.MediaItem first = items.get(0);
        assertTrue(first.isPlayable());
        assertEquals("r1", first.getMediaId());
        Bundle extras = first.getDescription().getExtras();
        // The extras carry the whole entry as JSON, plus the call method and the content type.
        assertEquals("Radio Uno", new Gson().fromJson(extras.getString(AndroidAuto.BUNDLE_CONTENT), FeaturedContentDTO.class).getName());
        assertEquals(AndroidAuto.METHOD_AUTO, extras.getString(AndroidAuto.BUNDLE_METHOD));
        assertEquals("radio", extras.getString(AndroidAuto.BUNDLE_TYPE));
        // The item has no description text, and its icon URL points at the server's /media path.
        assertNull(first.getDescription().getDescription());
        assertTrue(first.getDescription().getIconUri().toString().endsWith("/media/r1.svg"));
        assertTrue(AndroidAuto.isSupported());
    }

    @Test
    public void nullKeepsPlaylistAndEmptyListEmptiesIt() {
        saveServerContent();
        // Null must leave the saved playlist as it was, while an empty list clears it; after that
        // a query answers null.
        AndroidAuto.saveContentPlaylist(null);
        assertEquals(2, AndroidAuto.getContentPlaylist().size());
        AndroidAuto.saveContentPlaylist(new ArrayList<>());
        assertEquals(0, AndroidAuto.getContentPlaylist().size());
        assertNull(query("jazz"));
    }

    @Test
    public void queryTakesSearchHitThenNameMatchThenRandomEntry() {
        saveServerContent();
        // "jazz" is expected to come from the server search as r2, "radio uno fm" to match r1 by
        // name, and "Talk" to give some playlist entry, which may be chosen at random.
        assertEquals("r2", query("jazz").getId());
        assertEquals("r1", query("radio uno fm").getId());
        assertTrue(AndroidAuto.isContentFromMediaPlaylist(query("Talk").getId()));
    }

    @Test
    public void failedSearchFallsBackToNameMatch() {
        // Port 1 makes the search request fail, so "jazz" must be matched by name in the locally
        // saved list.
        System.setProperty("api.url", "http://localhost:1/");
        // Gson's default lenient parsing accepts the unquoted keys and values and the
        // single-quoted names in this JSON.
        AndroidAuto.saveContentPlaylist(Arrays.asList(new Gson().fromJson("[{id:r1,name:'Radio Uno',type:radio,showOnCarPlay:true},"
                + "{id:r2,name:'Jazz FM',type:radio,showOnCarPlay:true},{id:r3,name:Talk,type:radio,showOnCarPlay:true}]",
                FeaturedContentDTO[].class)));
        assertEquals("r2", query("jazz").getId());
    }
}
