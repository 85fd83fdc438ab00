/*
 * Keeps a playlist of radio channels for Android Auto in shared preferences and turns it into
 * media browser items. saveContentPlaylist filters incoming channels and stores them. The lookup,
 * conversion and search helpers all read that stored list back rather than keeping their own copy.
 * queryPlaylistAsync runs a remote search and accepts only hits already in the stored list,
 * otherwise choosing an entry from the list locally. Each media item built here carries the whole
 * channel as JSON, plus method and type strings, in its extras.
 */
package com.garrilin.streannott.auto;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.interfaces.SearchCallback;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.RandomUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class AndroidAuto {

    /**
     * Keys and values for media item extras; convertContentToMediaItem writes the content, method
     * and type keys and tags every item it builds with METHOD_AUTO.
     */
    public static  String ROOT_ID = "androidAutoRootId";
    public static  String BUNDLE_CONTENT = "bundleContentKey";
    public static String METHOD_AUTO = "methodPlaybackFromAuto";
    public static String METHOD_PHONE = "methodPlaybackFromPhone";
    public static  String BUNDLE_TYPE = "bundleContentType";
    public static  String BUNDLE_METHOD = "bundleMethodKey";

    public static boolean isSupported() {
        // Support depends only on the reseller constant matching this one fixed id; any other
        // reseller gets false.
        if ("5b749eab2cdc3a9d7757d2c5".equals(Constants.RESELLER_ID_ACTUALIDAD)) {
            return true;
        }
        return false;
    }

    public interface AndroidAutoSearchCallback {
        void onSearchedContent(FeaturedContentDTO content) ;
    }

    /**
     * Scans the stored playlist linearly by id. A missing list yields false, and id must not be
     * null because equals is called on it.
     */
    public static boolean isContentFromMediaPlaylist(String id) {
        List<FeaturedContentDTO> androidAutoContentList = SharedPreferencesHelper.getAndroidAutoContent();
        if (androidAutoContentList != null) {
            for (int i = 0; i < androidAutoContentList.size(); i++) {
                FeaturedContentDTO featuredContentDTO = androidAutoContentList.get(i);
                if (id.equals(featuredContentDTO.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<FeaturedContentDTO> getContentPlaylist() {
        return SharedPreferencesHelper.getAndroidAutoContent();
    }

    /**
     * Keeps only channels flagged for car display whose type is exactly "radio", in their incoming
     * order. A null argument leaves the stored playlist untouched, while an empty list overwrites
     * it with an empty one.
     */
    public static void saveContentPlaylist(List<FeaturedContentDTO> channels) {
        List<FeaturedContentDTO> androidAutoContentsList = new ArrayList<>();
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                FeaturedContentDTO channel = channels.get(i);
                if (channel.isShowOnCarPlay() && channel.getType().equals("radio")) {
                    androidAutoContentsList.add(channel);
                }
            }
            SharedPreferencesHelper.setAndroidAutoContent(androidAutoContentsList);
        }
    }

    /**
     * Returns the first search hit that is also in the saved playlist. If there is no such hit, or
     * the search fails, it falls back to a local name match or a random entry other than
     * contentId where it can. The callback receives null when the saved playlist is empty.
     */
    public static void queryPlaylistAsync(final String input, String contentId, final AndroidAutoSearchCallback callback) {
        RetrofitTasks.search(input, new SearchCallback() {
            @Override
            public void onResponse(List<FeaturedContentDTO> response) {
                // Hits are checked in response order, so the earliest hit that is also in the
                // stored playlist wins and later matching hits are ignored.
                for (int i = 0; i < response.size(); i++) {
                    FeaturedContentDTO searchedContent = response.get(i);
                    if (AndroidAuto.isContentFromMediaPlaylist(searchedContent.getId())) {
                        callback.onSearchedContent(searchedContent);
                        return;
                    }
                }
                callback.onSearchedContent(internalQueryPlaylist(input, contentId));
            }

            @Override
            public void onError(Throwable t) {
                // A failed search falls back to the same local choice as a search that found no
                // playlist entry.
                callback.onSearchedContent(internalQueryPlaylist(input, contentId));

            }
        });


    }

    /**
     * First returns the first stored entry whose lowercased name contains the input or is
     * contained in it. Only the name is lowercased, so the input is compared as given: for
     * example, input "listen to radio uno" matches a stored "Radio Uno". Entries with an empty
     * name are skipped.
     */
    private static FeaturedContentDTO internalQueryPlaylist(String input, String contentId) {
        List<FeaturedContentDTO> androidAutoContentList = SharedPreferencesHelper.getAndroidAutoContent();
        if (androidAutoContentList == null || androidAutoContentList.size() == 0) {
            return null;
        }
        int random = 0;
        for (int i = 0; i < androidAutoContentList.size(); i++) {
            FeaturedContentDTO featuredContentDTO = androidAutoContentList.get(i);
            if (!TextUtils.isEmpty(featuredContentDTO.getName())) {
                String name = featuredContentDTO.getName().toLowerCase();
                if (input.contains(name) || name.contains(input)) {
                    return featuredContentDTO;
                }
            }
        }
        // Pick a random entry that differs from the current content, giving up after a few tries
        for (int i = 0; i <= 15; i++) {
            // At most 16 draws are made, because i runs from 0 to 15 inclusive. Each drawn number
            // is used directly as an index into the stored list.
            random = RandomUtil.generateRandomNumber(androidAutoContentList.size());
            FeaturedContentDTO featuredContentDTO = androidAutoContentList.get(random);
            if (!featuredContentDTO.getId().equals(contentId)) {
                return featuredContentDTO;
            }
        }
        // Reached when every draw matched contentId, as with a one-entry list that holds the
        // current content, so the last drawn entry is returned anyway.
        return androidAutoContentList.get(random);
    }

    /**
     * Builds one playable item per stored entry, in stored order; with no stored playlist the
     * result is an empty list, never null.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItemsPlaylist() {
        List<FeaturedContentDTO> androidAutoContentList = SharedPreferencesHelper.getAndroidAutoContent();
        List<MediaBrowserCompat.MediaItem> mediaItemList = new ArrayList<>();
        if (androidAutoContentList != null) {
            for (int i = 0; i < androidAutoContentList.size(); i++) {
                FeaturedContentDTO featuredContentDTO = androidAutoContentList.get(i);
                MediaBrowserCompat.MediaItem mediaItem = convertContentToMediaItem(featuredContentDTO);
                mediaItemList.add(mediaItem);
            }
        }
        return mediaItemList;
    }

    /**
     * Description and icon are set only when non-empty. The channel's JSON in the extras lets a
     * receiver rebuild the full object from the media item alone. Items are flagged playable, not
     * browsable.
     */
    public static MediaBrowserCompat.MediaItem convertContentToMediaItem(FeaturedContentDTO channel) {
        MediaDescriptionCompat.Builder mediaDescription = new MediaDescriptionCompat.Builder();

        String channelId = channel.getId();
        mediaDescription.setMediaId(channelId);

        String channelName = channel.getName();
        mediaDescription.setTitle(channelName);

        String channelDescription = channel.getDescription();

        if (!TextUtils.isEmpty(channelDescription)) {
            mediaDescription.setDescription(channelDescription);
        }

        String channelImageUrl = channel.getImage();
        if (!TextUtils.isEmpty(channelImageUrl)) {
            mediaDescription.setIconUri(Uri.parse(channelImageUrl));
        }

        Bundle extras = new Bundle();
        Gson gson = new Gson();
        String channelAsString = gson.toJson(channel);
        extras.putString(BUNDLE_CONTENT, channelAsString);
        extras.putString(BUNDLE_METHOD, METHOD_AUTO);
        extras.putString(BUNDLE_TYPE, channel.getType());
        mediaDescription.setExtras(extras);

        MediaDescriptionCompat mediaDescriptionCompat = mediaDescription.build();

        return new MediaBrowserCompat.MediaItem(mediaDescriptionCompat, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

    }

}
