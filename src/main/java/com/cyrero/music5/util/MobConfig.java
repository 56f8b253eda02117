/*
 * Defines a flat set of public static string keys, grouped by screen or feature: essence and
 * hot-musician lists, settings, downloads, left drawer, main page, play bar and play screen, new
 * songs, ranks, singers, radio, search and local music. The class has no methods, and other code
 * reads the fields directly. Most values are literals, but two are computed from fragment class
 * names when the class is initialised. The block from the left drawer keys through the search keys
 * is not final, so those values can be reassigned at runtime.
 */
package com.cyrero.music5.util;

import com.cyrero.music5.fragments.concrete.CollectDetailMainFrameFragment;
import com.cyrero.music5.fragments.generic.LiveMusicEssenceFragment;

/**
 * Every key is a plain String, so two keys are the same only if their text matches exactly, case
 * and underscores included. Several field names below differ from their values, and the value is
 * what counts.
 */
public class MobConfig {
    /**
     * It is final and sits apart from the non-final MAIN_* keys further down, though it shares
     * their main_ value prefix.
     */
    public static final String MAIN_HOT_MUSICIAN_RECOMMAND = "main_hot_musician_recommand";

    /**
     * Its value is the fragment's simple class name, "LiveMusicEssenceFragment", read when
     * MobConfig is initialised. Renaming that class changes this key, and it is CamelCase, unlike
     * the snake_case literals.
     */
    public static final String ESSENCE_TOTAL_BROWSE = LiveMusicEssenceFragment.class.getSimpleName();
    /**
     * This key uses the same scheme as the one above, so it becomes
     * "CollectDetailMainFrameFragment" and follows any rename of that class.
     */
    public static final String ESSENCE_DETAIL_TOTAL_BROWSE = CollectDetailMainFrameFragment.class.getSimpleName();
    /**
     * This is a literal, not a class name, so it stays fixed even if the detail fragment is
     * renamed.
     */
    public static final String ESSENCE_DETAIL_DESCRIPTION_TOTAL_BROWSE = "essence_detail_description_total_browse";
    /**
     * The value has no detail_ part, unlike every other key in this essence group.
     */
    public static final String ESSENCE_ITEM_CLICK = "essence_item_click";
    public static final String ESSENCE_DETAIL_PLAY = "essence_detail_play";
    public static final String ESSENCE_DETAIL_BATCH = "essence_detail_batch";
    public static final String ESSENCE_DETAIL_ADD_TO_PLAY_LIST = "essence_detail_add_to_play_list";
    /**
     * This value extends the batch value, while the add-to-play-list and add-to-play-queue keys
     * beside it carry no batch_ part.
     */
    public static final String ESSENCE_DETAIL_BATCH_DOWNLOAD = "essence_detail_batch_download";
    public static final String ESSENCE_DETAIL_ADD_TO_PLAY_QUEUE = "essence_detail_add_to_play_queue";
    public static final String ESSENCE_DETAIL_PLAY_LIST = "essence_detail_play_list";
    /**
     * The MORE_ keys cover play next, download, add to play list or queue, and the two info views.
     * Only the add-to-play-list and add-to-play-queue suffixes also appear without MORE_.
     */
    public static final String ESSENCE_DETAIL_MORE_PLAY_NEXT = "essence_detail_more_play_next";
    public static final String ESSENCE_DETAIL_MORE_DOWNLOAD = "essence_detail_more_download";
    public static final String ESSENCE_DETAIL_MORE_ADD_TO_PLAY_LIST = "essence_detail_more_add_to_play_list";
    public static final String ESSENCE_DETAIL_MORE_ADD_TO_PLAY_QUEUE = "essence_detail_more_add_to_play_queue";
    public static final String ESSENCE_DETAIL_MORE_SHOW_MUSICIAN_INFO = "essence_detail_more_show_musician_info";
    public static final String ESSENCE_DETAIL_MORE_SHOW_ALBUM_INFO = "essence_detail_more_show_album_info";


    //热门歌手推荐
    public static final String HOT_MUSICIAN_PLAY = "hot_musician_play";
    /**
     * The hot-musician keys copy the essence detail layout, but here the add-to-list, download and
     * add-to-queue keys all carry batch_ in both name and value.
     */
    public static final String HOT_MUSICIAN_BATCH = "hot_musician_batch";
    public static final String HOT_MUSICIAN_BATCH_ADD_TO_PLAY_LIST = "hot_musician_batch_add_to_play_list";
    public static final String HOT_MUSICIAN_BATCH_DOWNLOAD = "hot_musician_batch_download";
    public static final String HOT_MUSICIAN_BATCH_ADD_TO_PLAY_QUEUE = "hot_musician_batch_add_to_play_queue";
    public static final String HOT_MUSICIAN_PLAY_LIST = "hot_musician_play_list";
    /**
     * These keys match the ESSENCE_DETAIL_MORE_* suffixes one for one and differ only in the
     * hot_musician_ prefix.
     */
    public static final String HOT_MUSICIAN_MORE_PLAY_NEXT = "hot_musician_more_play_next";
    public static final String HOT_MUSICIAN_MORE_DOWNLOAD = "hot_musician_more_download";
    public static final String HOT_MUSICIAN_MORE_ADD_TO_PLAY_LIST = "hot_musician_more_add_to_play_list";
    public static final String HOT_MUSICIAN_MORE_ADD_TO_PLAY_QUEUE = "hot_musician_more_add_to_play_queue";
    public static final String HOT_MUSICIAN_MORE_SHOW_MUSICIAN_INFO = "hot_musician_more_show_musician_info";
    public static final String HOT_MUSICIAN_MORE_SHOW_ALBUM_INFO = "hot_musician_more_show_album_info";


    //修改/点击检查新版本
    public static final String SETTING_CHECK_VERSION = "setting_check_version";

    //下载
    public static final String DOWNLOAD_TOTAL_BROWSE = "download_total_browse";
    /**
     * Download keys split into an ing_ set and a finished_ set, each with its own total-browse
     * key, alongside the overall DOWNLOAD_TOTAL_BROWSE.
     */
    public static final String DOWNLOAD_ING_TOTAL_BROWSE = "download_ing_total_browse";
    public static final String DOWNLOAD_ING_DELETE = "download_ing_delete";
    public static final String DOWNLOAD_ING_CLICK = "download_ing_click";
    public static final String DOWNLOAD_FINISHED_TOTAL_BROWSE = "download_finished_total_browse";
    public static final String DOWNLOAD_FINISHED_BATCH = "download_finished_batch";
    /**
     * Its value writes "playlist" as one word, while other keys in this file use "play_list"; the
     * two spellings are different strings.
     */
    public static final String DOWNLOAD_FINISHED_ADD_TO_PLAYLIST = "download_finished_add_to_playlist";

    public static final String DOWNLOAD_FINISHED_PLAY_NOW = "download_finished_play_now";
    public static final String DOWNLOAD_FINISHED_DELETE = "download_finished_delete";
    public static final String DOWNLOAD_FINISHED_ITEM_CLICK = "download_finished_item_click";
    public static final String DOWNLOAD_FINISHED_MORE = "download_finished_more";

    /**
     * From here through the search keys the fields are static but not final, so any code may
     * assign a new value and every later read sees it. Values in this block also use camelCase
     * parts such as leftDrawer.
     */
    public static String LEFTDRAWER_LIVE_MUSIC = "leftDrawer_liveMusic";
    /**
     * The value capitalises "MusicLibrary", unlike the lowercase parts of the other drawer keys.
     */
    public static String LEFTDRAWER_MUSIC_LIBRARY = "leftDrawer_MusicLibrary";
    public static String LEFTDRAWER_DOWNLOAD = "leftDrawer_download";
    public static String LEFTDRAWER_SETTINGS = "leftDrawer_settings";

    /**
     * The value is spelled "leftDrawer_Opened" with a capital O, as is the Closed key below.
     */
    public static String LEFTDRAWER_OPENDED = "leftDrawer_Opened";
    public static String LEFTDRAWER_CLOSED = "leftDrawer_Closed";
    public static String LEFTDRAWER_EXIT = "leftDrawer_exit";
    public static String LEFTDRAWER_HOME_BUTTON = "leftDrawer_home_button";
    public static String LEFTDRAWER_BACK_BUTTON = "leftDrawer_back_button";

    /**
     * Main page keys are icon keys, a _more key per section and numbered image keys. The rank
     * section has four image keys, and the hot music, essence, latest song, singer and radio
     * sections have two each.
     */
    public static String MAIN_BANNER = "main_banner";
    public static String MAIN_SEARCH_BUTTON = "main_search_button";
    /**
     * This value uses "newSong", while the section's more key uses "new_song" and its image keys
     * use "latest_song".
     */
    public static String MAIN_NEW_SONG_ICON = "main_newSong_icon";
    public static String MAIN_RANK_ICON = "main_rank_icon";
    public static String MAIN_SINGER_ICON = "main_singer_icon";
    public static String MAIN_RADIO_ICON = "main_radio_icon";
    public static String MAIN_HOT_MUSIC_MORE = "main_hot_music_more";
    public static String MAIN_ESSENCE_MUSIC_MORE = "main_essence_music_more";
    public static String MAIN_NEW_SONG_MORE = "main_new_song_more";
    public static String MAIN_RANK_MORE = "main_rank_more";
    public static String MAIN_SINGER_MORE = "main_singer_more";
    public static String MAIN_RADIO_MORE = "main_radio_more";
    public static String MAIN_HOT_MUSIC_IMAGE_ONE = "main_hot_music_image_one";
    public static String MAIN_HOT_MUSIC_IMAGE_TWO = "main_hot_music_image_two";
    public static String MAIN_ESSENCE_IMAGE_ONE = "main_essence_image_one";
    public static String MAIN_ESSENCE_IMAGE_TWO = "main_essence_image_two";
    public static String MAIN_LATESTSONG_IMAGE_ONE = "main_latest_song_image_one";
    public static String MAIN_LATESTSONG_IMAGE_TWO = "main_latest_song_image_two";
    public static String MAIN_RANK_IMAGE_ONE = "main_rank_image_one";
    public static String MAIN_RANK_IMAGE_TWO = "main_rank_image_two";
    public static String MAIN_RANK_IMAGE_THREE = "main_rank_image_three";
    public static String MAIN_RANK_IMAGE_FOUR = "main_rank_image_four";
    public static String MAIN_SINGER_IMAGE_ONE = "main_singer_image_one";
    public static String MAIN_SINGER_IMAGE_TWO = "main_singer_image_two";
    public static String MAIN_RADIO_IMAGE_ONE = "main_radio_image_one";
    public static String MAIN_RADIO_IMAGE_TWO = "main_radio_image_two";

    /**
     * The play bar and play screen share the play_pause, play_next and play_previous suffixes but
     * have distinct prefixes, so the same control on the two surfaces yields two different keys.
     */
    public static String PLAY_BAR_EXPANDED = "playBar_expanded";
    public static String PLAY_BAR_PLAY_PAUSE = "playBar_play_pause";
    public static String PLAY_BAR_PLAY_NEXT = "playBar_play_next";
    public static String PLAY_BAR_PLAY_PREVIOUS = "playBar_play_previous";

    public static String PLAY_INTERFACE_JOG_PLAY = "playInterface_jog_play";
    public static String PLAY_INTERFACE_PLAY_PAUSE = "playInterface_play_pause";
    public static String PLAY_INTERFACE_PLAY_NEXT = "playInterface_play_next";
    public static String PLAY_INTERFACE_PLAY_PREVIOUS = "playInterface_play_previous";
    public static String PLAY_INTERFACE_FAVORITE = "playInterface_favorite";
    public static String PLAY_INTERFACE_PLAY_MODE = "playInterface_play_mode";
    public static String PLAY_INTERFACE_DOWNLOAD = "playInterface_download";
    public static String PLAY_INTERFACE_QUEUE_TOGGLE = "playInterface_queue_toggle";
    public static String PLAY_INTERFACE_MENU_BUTTON = "playInterface_menu_button";
    /**
     * Both queue-menu values repeat "menu" (playInterface_menu_queue_menu_...), which the field
     * names do not.
     */
    public static String PLAY_INTERFACE_MENU_QUEUE_NO_SONG = "playInterface_menu_queue_menu_no_song";
    public static String PLAY_INTERFACE_MENU_QUEUE_SAVE = "playInterface_menu_queue_menu_save";
    public static String PLAY_INTERFACE_VIEW_LYRIC = "playInterface_view_lyric";

    /**
     * Live music has only a total-time key, while the list screens that follow pair a browse key
     * with a total-browse-time key.
     */
    public static String LIVE_MUSIC_TOTAL_BROWSE_TIME = "live_music_total_browse_time";

    /**
     * The value ends in "_browse_quantity", though the name says LIST_BROWSE.
     */
    public static String NEWSONG_LIST_BROWSE = "newSong_browse_quantity";
    public static String NEWSONG_BROWSE_TOTAL_TIME = "newSong_browse_total_time";

    public static String RANK_LIST_BROWSE = "rank_list_browse";
    public static String RANK_LIST_TOTAL_BROWSE_TIME = "rank_list_total_browse_time";
    /**
     * The name has a lowercase l in lIST and the value is just "rank_more", so use the field as
     * spelled.
     */
    public static String RANK_lIST_MORE = "rank_more";

    public static String RANK_DETAIL_BROWSE = "rank_detail_browse";
    public static String RANK_DETAIL_TOTAL_BROWSE_TIME = "rank_detail_total_browse_time";
    public static String RANK_DETAIL_ITEM_PLAYNOW = "rank_detail_item_playNow";
    public static String RANK_DETAIL_PLAYAll = "rank_detail_playAll";
    public static String RANK_DETAIL_BATCH_OPERATION = "rank_detail_batchOperation";
    /**
     * Batch-operation values use the rank_batchOperation_ prefix with no detail_, while the
     * item-menu keys further down keep rank_detail_item_.
     */
    public static String RANK_BATCH_OPERATION_DOWNLOAD = "rank_batchOperation_download";
    public static String RANK_BATCH_OPERATION_ADDTOSONGLIST = "rank_batchOperation_addToSongList";
    public static String RANK_BATCH_OPERATION_ADDTOPLAYQUEUE = "rank_batchOperation_addToPlayQueue";

    public static String RANK_DETAIL_ITEM_MENU = "rank_detail_item_menu";
    public static String RANK_DETAIL_ITEM_PLAYNEXT = "rank_detail_item_playNext";
    public static String RANK_DETAIL_ITEM_DOWNLOAD = "rank_detail_item_download";
    public static String RANK_DETAIL_ITEM_ADDTOSONGLIST = "rank_detail_item_addToSongList";
    public static String RANK_DETAIL_ITEM_ADDTOPLAYQUEUE = "rank_detail_item_addToPlayQueue";
    public static String RANK_DETAIL_ITEM_GOTOARTIST = "rank_detail_item_goToArtist";
    public static String RANK_DETAIL_ITEM_GOTOALBUM = "rank_detail_item_goToAlbum";

    public static String SINGER_LIST_BROWSE = "singer_browse";
    public static String SINGER_LIST_TOTAL_BROWSE_TIME = "singer_list_total_browse_time";
    /**
     * There are thirteen category keys: Chinese, Europe, Japanese and Korean, each split into
     * male, female and group, plus one musician key.
     */
    public static String SINGER_LIST_CHINESE_MALE = "singer_list_chineseMale";
    public static String SINGER_LIST_CHINESE_FEMALE = "singer_list_chineseFemale";
    public static String SINGER_LIST_CHINESE_GROUP = "singer_list_chineseGroup";
    public static String SINGER_LIST_EUROPE_MALE = "singer_list_europeMale";
    public static String SINGER_LIST_EUROPE_FEMALE = "singer_list_europeFemale";
    public static String SINGER_LIST_EUROPE_GROUP = "singer_list_europeGroup";
    public static String SINGER_LIST_JAPANESE_MALE = "singer_list_japaneseMale";
    public static String SINGER_LIST_JAPANESE_FEMALE = "singer_list_japaneseFemale";
    public static String SINGER_LIST_JAPANESE_GROUP = "singer_list_japaneseGroup";
    public static String SINGER_LIST_KOREAN_MALE = "singer_list_koreanMale";
    public static String SINGER_LIST_KOREAN_FEMALE = "singer_list_koreanFemale";
    public static String SINGER_LIST_KOREAN_GROUP = "singer_list_koreanGroup";
    public static String SINGER_LIST_MUSICIAN = "singer_list_musician";

    public static String SINGER_DETAIL_BROWSE = "singer_detail_browse";
    public static String SINGER_DETAIL_TOTAL_BROWSE_TIME = "singer_detail_total_browse_time";
    public static String SINGER_DETAIL_PLAYAll = "singer_detail_playAll";
    public static String SINGER_DETAIL_SONG_TAB = "singer_detail_songTab";
    public static String SINGER_DETAIL_ALBUM_TAB = "singer_detail_albumTab";
    public static String SINGER_DETAIL_INFORMATION_TAB = "singer_detail_informationTab";
    public static String SINGER_DETAIL_SONG_ITEM_PLAYNOW = "singer_detail_song_item_playNow";
    /**
     * Batch and item-menu keys on the singer songs tab use the singer_song_ prefix, while play-now
     * above uses singer_detail_song_. Unlike the rank detail set, there is no go-to-artist key
     * here.
     */
    public static String SINGER_SONG_DETAIL_BATCH_OPERATION = "singer_song_detail_batchOperation";
    public static String SINGER_SONG_BATCH_OPERATION_DOWNLOAD = "singer_song_batchOperation_download";
    public static String SINGER_SONG_BATCH_OPERATION_ADDTOSONGLIST = "singer_song_batchOperation_addToSongList";
    public static String SINGER_SONG_BATCH_OPERATION_ADDTOPLAYQUEUE = "singer_song_batchOperation_addToPlayQueue";
    public static String SINGER_SONG_DETAIL_ITEM_MENU = "singer_song_detail_item_menu";
    public static String SINGER_SONG_DETAIL_ITEM_PLAYNEXT = "singer_song_detail_item_playNext";
    public static String SINGER_SONG_DETAIL_ITEM_DOWNLOAD = "singer_song_detail_item_download";
    public static String SINGER_SONG_DETAIL_ITEM_ADDTOSONGLIST = "singer_song_detail_item_addToSongList";
    public static String SINGER_SONG_DETAIL_ITEM_ADDTOPLAYQUEUE = "singer_song_detail_item_addToPlayQueue";
    public static String SINGER_SONG_DETAIL_ITEM_GOTOALBUM = "singer_song_detail_item_goToAlbum";


    public static String RADIO_LIST_TOTAL_BROWSE_TIME = "radio_list_total_browse_time";
    /**
     * There is one browse key per radio tab: recommend, original, scene, style and mood.
     */
    public static String RADIO_TAB_RECOMMEND_BROWSE = "radio_tab_recommend_browse";
    public static String RADIO_TAB_ORIGINAL_BROWSE = "radio_tab_original_browse";
    public static String RADIO_TAB_SCENE_BROWSE = "radio_tab_scene_browse";
    public static String RADIO_TAB_STYLE_BROWSE = "radio_tab_style_browse";
    public static String RADIO_TAB_MOOD_BROWSE = "radio_tab_mood_browse";

    /**
     * The value contains a double underscore before "button".
     */
    public static String SEARCH_KEYWORD_BUTTON = "search_keyword__button";
    public static String SEARCH_ANOTHER_GROUP = "search_another_group";
    public static String SEARCH_WORD = "search_word";
    public static String SEARCH_RESULT_TAB_SINGER = "search_result_tab_singer";
    public static String SEARCH_RESULT_TAB_SONG = "search_result_tab_song";
    public static String SEARCH_RESULT_TAB_ALBUM = "search_result_tab_album";
    /**
     * Search result song keys store values with the search_detail_item_ prefix, not
     * search_result_.
     */
    public static String SEARCH_RESULT_SONG_ITEM_PLAYNOW = "search_detail_item_playNow";
    public static String SEARCH_RESULT_SONG_ITEM_DOWNLOAD = "search_detail_item_download";

    //本地音乐
    public static final String LOCAL_SONG__PLAY = "local_song__play";
    /**
     * Local music keys are final again, and the four play keys use a double underscore before
     * "play".
     */
    public static final String LOCAL_MUSICIAN__PLAY = "local_musician__play";
    public static final String LOCAL_ALBUM__PLAY = "local_album__play";
    public static final String LOCAL_GENRES__PLAY = "local_genres__play";
    /**
     * The LOCAL_SONG_MENU_* values use the local_mysong_ prefix, not the field-name wording.
     */
    public static final String LOCAL_SONG_MENU_LIST__TOTAL_BROWSE = "local_mysong_list__total_browse";
    public static final String LOCAL_SONG_MENU_MORE = "local_mysong_more";
    public static final String LOCAL_SONG_MENU_MORE_PLAY_NEXT = "local_mysong_more_play_next";
    public static final String LOCAL_SONG_MENU_MORE_ADD_TO_PLAY_LIST = "local_mysong_more_add_to_play_list";
    public static final String LOCAL_SONG_MENU_MORE_ADD_TO_PLAY_QUEUE = "local_mysong_more_add_to_play_queue";
    public static final String LOCAL_SONG_MENU_MORE_MUSICIAN = "local_mysong_more_musician";
    /**
     * Name and value both spell "ablum", so they must be used as written.
     */
    public static final String LOCAL_SONG_MENU_MORE_ABLUM = "local_mysong_more_ablum";
    public static final String LOCAL_SONG_MENU_MORE_AS_RING = "local_mysong_more_as_ring";

    public static final String LOCAL_SONG_MENU_MY_FAVORITE = "local_mysong_my_favorite";
    public static final String LOCAL_SONG_MENU_RECENT_PLAY = "local_mysong_recent_play";
    public static final String LOCAL_SONG_MENU_RECENT_ADD = "local_mysong_recent_add";
    public static final String LOCAL_SONG_MENU_MORE_EDIT = "local_mysong_more_edit";
    public static final String LOCAL_SONG_MENU_SELF_CREATE = "local_mysong_self_create";
    public static final String LOCAL_SONG_MENU_MORE_DELETE = "local_mysong_more_delete";
    /**
     * These two keys differ only by the _success suffix in name and value.
     */
    public static final String LOCAL_SONG_MENU_ADD_NEW_PLAY_LIST = "local_mysong_add_new_play_list";
    public static final String LOCAL_SONG_MENU_ADD_NEW_PLAY_LIST_SUCCESS = "local_mysong_add_new_play_list_success";


}
