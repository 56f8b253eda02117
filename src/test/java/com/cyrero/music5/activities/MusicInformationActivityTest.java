/*
 * Drives the library screen (BaseJumpActivity opened on its pager) and the collection details it
 * starts, under Robolectric, against the songs the PlaylistLibrary rule provides. open builds the
 * library screen before each test. tab switches the pager with a header click and returns the list
 * on the page now shown. openFrom taps a row, and openStarted builds the MusicInformationActivity
 * that the library screen started. openStarted stores that activity in details and returns its
 * header text followed by its song titles. songs and headerMenu both read details, so openStarted
 * must have run before either of them.
 */
package com.cyrero.music5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyrero.music5.OnlineServers;
import com.cyrero.music5.PlaylistLibrary;
import com.cyrero.music5.R;
import com.cyrero.music5.adapters.SectionsPagerAdapter;
import com.cyrero.music5.database.MusicMediaDatabaseHelper;
import com.cyrero.music5.util.LibraryNavigationUtil;
import com.evlevan.common.media.MediaInfo;
import com.evlevan.common.media.MediaQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A collection's details (MusicInformationActivity, opened through LibraryNavigationUtil.goTo from
 * the library screen): its title and songs, the in-list filter, play all and the header menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicInformationActivityTest {
    /**
     * The rule gives each test its own app and library of songs; the tests read titles, columns
     * and settings through it.
     */
    @Rule
    public final PlaylistLibrary library = new PlaylistLibrary();
    /**
     * libraryScreen is set by open before every test, while details stays null until openStarted
     * builds a details screen.
     */
    private BaseJumpActivity libraryScreen;
    private MusicInformationActivity details;

    @Before
    public void open() {
        // The extra "name" carries "pagerFragment"; the screen built from this intent holds the
        // tab headers and the view_pager that tab looks up.
        Intent intent = new Intent(library.app, BaseJumpActivity.class).putExtra("name", "pagerFragment");
        libraryScreen = Robolectric.buildActivity(BaseJumpActivity.class, intent).setup().get();
        // settle is called after every action that changes a screen and before any of its views
        // are read.
        PlaylistLibrary.settle();
    }

    private RecyclerView tab(int header) {
        libraryScreen.findViewById(header).performClick();
        PlaylistLibrary.settle();
        // The returned list is the pager child at the current item's index, so the header click
        // must have settled first or the previous page is read.
        ViewPager pager = (ViewPager) libraryScreen.findViewById(R.id.view_pager);
        return (RecyclerView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.recycler_view);
    }

    /** Taps the row of the list and opens the details it asks for; their title and songs. */
    private String openFrom(RecyclerView list, String row) {
        PlaylistLibrary.tap(list, row);
        return openStarted();
    }

    private String openStarted() {
        // Builds the MusicInformationActivity from what libraryScreen started; it replaces
        // details, which songs and headerMenu read afterwards.
        details = OnlineServers.startNext(libraryScreen, MusicInformationActivity.class).get();
        PlaylistLibrary.settle();
        // For the album "First Steps" with two songs this gives "First Steps [Morning Light, Night
        // Drive]": the header text, a space, then the List's toString.
        return ((TextView) details.getSupportActionBar().getCustomView().findViewById(R.id.second_header_view)).getText()
                + " " + songs();
    }

    private List<String> songs() {
        return PlaylistLibrary.titles((RecyclerView) details.findViewById(R.id.recycler_view));
    }

    /** Picks the item in the menu of the details' header. */
    private void headerMenu(int item) {
        RecyclerView list = (RecyclerView) details.findViewById(R.id.recycler_view);
        // The first child of the list is the collection's header row; clicking its menu button
        // shows the popup that ShadowPopupMenu records as the latest.
        list.getChildAt(0).findViewById(R.id.item_menu_image_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem found = menu.getMenu().findItem(item);
        // The listener is called directly with the item found by id, so the item's action runs
        // without any touch on the popup itself.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(found);
        PlaylistLibrary.settle();
    }

    @Test
    public void eachCollectionOpensWithItsTitleAndSongs() {
        // Each collection lists only its own songs: the album holds two, while the singer and the
        // folder hold one each.
        assertEquals("First Steps [Morning Light, Night Drive]", openFrom(tab(R.id.heard_album), "First Steps"));
        assertEquals("Ben Stone [Blue Hour]", openFrom(tab(R.id.heard_singer), "Ben Stone"));
        assertEquals("Low Roads [Blue Hour]", openFrom(tab(R.id.heard_folder), "Low Roads"));

        // The genres page the library's pager makes (its tabs stop at the folders).
        Fragment genres = new SectionsPagerAdapter(libraryScreen.getSupportFragmentManager(), null,
                libraryScreen.getResources()).getItem(4);
        // No tab header reaches the genres page, so it is put straight into the sliding-up
        // container; commitNow makes sure getView already returns its view.
        libraryScreen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.sliding_up_external_container, genres).commitNow();
        PlaylistLibrary.settle();
        RecyclerView genreList = (RecyclerView) genres.getView().findViewById(R.id.recycler_view);
        // The genres are compared as sets, so the order in which the page lists them does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("Jazz", "Pop")), new HashSet<>(PlaylistLibrary.titles(genreList)));
        assertEquals("Pop [Morning Light, Night Drive]", openFrom(genreList, "Pop"));

        // Setting "favorite" to 1 on Night Drive makes it the only song in the favorite
        // collection.
        library.setTrack("Night Drive", "favorite", 1);
        // The favorite and last-added collections open from an empty MediaInfo, because neither
        // needs a chosen item.
        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FAVORITE, libraryScreen, new MediaInfo());
        assertEquals(library.app.getString(R.string.my_favorite) + " [Night Drive]", openStarted());
        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.LASTADD, libraryScreen, new MediaInfo());
        // The last-added list puts the newest song first, so Night Drive comes before Morning
        // Light and Blue Hour.
        assertEquals(library.app.getString(R.string.last_added) + " [Night Drive, Morning Light, Blue Hour]", openStarted());
    }

    @Test
    public void theMosaicArtworkFollowsTheArtworkOfTheSongs() throws Exception {
        // Both songs are favorites, each with its own artwork path; the header first shows Morning
        // Light's image.
        library.setTrack("Morning Light", "favorite", 1);
        library.setTrack("Night Drive", "favorite", 1);
        library.setTrack("Morning Light", "artwork", "/sdcard/morning.png");
        library.setTrack("Night Drive", "artwork", "/sdcard/night.png");
        LibraryNavigationUtil.goTo(LibraryNavigationUtil.ItemMediaType.FAVORITE, libraryScreen, new MediaInfo());
        openStarted();
        assertEquals("/sdcard/morning.png", shownArtwork());

        // Once Morning Light loses its artwork, the header should fall back to Night Drive's;
        // await repeats the check until it holds, because the change arrives later.
        library.setTrack("Morning Light", "artwork", null);
        OnlineServers.await("the artwork of Night Drive", () -> "/sdcard/night.png".equals(shownArtwork()));
    }

    /** The image the header's artwork view was last asked to load (Glide's request keeps it as its model). */
    private Object shownArtwork() throws Exception {
        // The artwork view's tag holds the image request, and reflection reads that request's
        // private field named "model".
        Object request = details.findViewById(R.id.artwork_image_view).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void theFilterKeepsTheSongsWhoseTitleMatches() {
        openFrom(tab(R.id.heard_singer), "Ada Rivers");
        // The filter is the action view of the search item in the menu of the details' toolbar.
        SearchView search = (SearchView) ((Toolbar) details.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        // Ada Rivers sings Morning Light and Night Drive; with submit false, the typed text
        // "night" alone keeps only Night Drive.
        search.setQuery("night", false);
        PlaylistLibrary.settle();
        assertEquals(Arrays.asList("Night Drive"), songs());
    }

    @Test
    public void playAllAndShuffleQueueTheCollection() throws Exception {
        openFrom(tab(R.id.heard_album), "First Steps");
        ((RecyclerView) details.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.play_all_btn).performClick();
        PlaylistLibrary.settle();
        // Play all queues the collection in its own order and starts the first song; queueTitles
        // and awaitPlaying come from BaseJumpActivityTest.
        assertEquals(Arrays.asList("Morning Light", "Night Drive"), BaseJumpActivityTest.queueTitles());
        BaseJumpActivityTest.awaitPlaying(details, "Morning Light");

        // The queue is emptied so that only what the shuffle queues is checked next.
        MediaQueue.getInstance().reset();
        headerMenu(R.id.action_shuffle);
        List<String> queued = BaseJumpActivityTest.queueTitles();
        // Shuffle order is random, so the titles are compared as a set, and whichever song was
        // queued first must be the one playing.
        assertEquals(new HashSet<>(Arrays.asList("Morning Light", "Night Drive")), new HashSet<>(queued));
        BaseJumpActivityTest.awaitPlaying(details, queued.get(0));
    }

    @Test
    public void theHeaderMenuDeletesEveryFileOfTheAlbum() {
        // The file paths are read before the delete, since afterwards the album's rows may be
        // gone.
        List<String> paths = library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "path", "album = ?", "First Steps");
        assertEquals(2, paths.size());
        openFrom(tab(R.id.heard_album), "First Steps");
        headerMenu(R.id.action_remove);
        // Confirming the dialog is what deletes the files; the check then covers each path found
        // earlier.
        PlaylistLibrary.press(DialogInterface.BUTTON_POSITIVE);
        for (String path : paths)
            assertFalse(path, new File(path).exists());
    }

    @Test
    public void theHeaderMenuRenamesTheAlbum() {
        openFrom(tab(R.id.heard_album), "First Steps");
        headerMenu(R.id.action_change_edit);
        ((TextView) PlaylistLibrary.dialog().findViewById(R.id.edit_album)).setText("Early Steps");
        PlaylistLibrary.press(DialogInterface.BUTTON_POSITIVE);
        // Both of Ada Rivers' songs belong to First Steps, so after the rename both rows carry the
        // new album name.
        assertEquals(Arrays.asList("Early Steps", "Early Steps"),
                library.column(MusicMediaDatabaseHelper.Media.CONTENT_URI, "album", "artist = ?", "Ada Rivers"));
    }
}
