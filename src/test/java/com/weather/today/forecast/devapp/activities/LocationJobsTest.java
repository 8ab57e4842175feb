/*
 * Drives the main screen, MyLocationActivity and SearchLocationActivity together under
 * Robolectric. Screens are chained by next, which launches the activity a caller requested, and
 * returnResult, which passes a finished activity's result back to its caller. Before each test,
 * Paris and Tokyo are saved, and the main screen is built and shown on Paris. A
 * ProxyStarter.Running rule serves the weather, search and IP answers, which place the current
 * location in London. The helpers lay out list rows on demand and read text straight from views,
 * because Robolectric draws nothing on its own.
 */
package com.weather.today.forecast.devapp.activities;

import static com.weather.today.forecast.devapp.MainScreen.place;
import static com.weather.today.forecast.devapp.MainScreen.title;
import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.models.Location.Address;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** My locations, search and pick, delete: from the main screen's drawer and location header. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    /**
     * The rule starts the server before each test and stops it afterwards, and one test calls stop
     * on it mid-run to simulate a network outage. The IP lookup it answers puts the current
     * location in London.
     */
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // Saved places keep the order they are added in, so Paris is the first saved page and
        // Tokyo the second.
        Preference.addAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.addAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTitle("Paris, France");
    }

    /** The page shown on the main screen is the named place's. */
    private void assertTitle(String expected) throws InterruptedException {
        // The title is filled in asynchronously, so the test waits for it first; the assertEquals
        // then reports the actual title if the wait ended without a match.
        await(() -> title(main).equals(expected));
        assertEquals(expected, title(main));
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Starts the activity the caller asked for, as the system would. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Returns and removes the last intent the caller started, and fails if it targets another
        // class.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished activity must already have called finish, or no result is ready to hand
        // over.
        assertTrue(finished.isFinishing());
        // The finished activity's own start intent is passed as the request, so the caller can
        // match the result to the request code it used.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static String row(RecyclerView list, int position) {
        // A RecyclerView creates no child views until it is measured and laid out. Only rows that
        // fit in the 1600-pixel height exist, so getChildAt(position) works only for positions
        // near the top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return String.valueOf(((TextView) list.getChildAt(position).findViewById(R.id.tvInfoLocation)).getText());
    }

    private static void back(Activity activity) {
        // Goes through onKeyDown so that any back-key handling in the activity runs, including the
        // check that can refuse to leave.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String firstResult(ListView results) {
        // Returns an empty string when there is no adapter or no row yet, so await conditions can
        // call equals safely while the search is still running.
        return results.getAdapter() == null || results.getAdapter().getCount() == 0 ? ""
                : ((Address) results.getAdapter().getItem(0)).getFormatted_address();
    }

    @Test
    public void searchListsALocalThenAServerMatchAndThePickedOneBecomesAPage() throws Exception {
        main.findViewById(R.id.llLocation).performClick();
        MyLocationActivity myLocations = next(main, MyLocationActivity.class);
        myLocations.findViewById(R.id.ll_add_location).performClick();
        SearchLocationActivity search = next(myLocations, SearchLocationActivity.class);
        ListView results = search.findViewById(R.id.lv_search_location);

        // Madrid is in the local city table only, Manchester on the server only
        ((EditText) search.findViewById(R.id.et_search_location)).setText("madr");
        // Only the local city table contains Madrid, so this match shows that the local lookup
        // fills the list.
        await(() -> firstResult(results).equals("Madrid, Spain"));
        assertEquals("Madrid, Spain", firstResult(results));
        ((EditText) search.findViewById(R.id.et_search_location)).setText("manch");
        await(() -> firstResult(results).equals("Manchester, United Kingdom"));
        assertEquals("Manchester, United Kingdom", firstResult(results));
        // After typing manch, the server's Manchester must be the only row, so no stale local row
        // remains.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        // typed again after another text, it is looked up again and finds the saved server answer
        ((EditText) search.findViewById(R.id.et_search_location)).setText("madr");
        await(() -> firstResult(results).equals("Madrid, Spain"));
        ((EditText) search.findViewById(R.id.et_search_location)).setText("manch");
        await(() -> firstResult(results).equals("Manchester, United Kingdom"));
        assertEquals("Manchester, United Kingdom", firstResult(results));

        // A fresh row view is built from the adapter and clicked directly, because the pick
        // listener is attached to ll_item_search.
        results.getAdapter().getView(0, null, results).findViewById(R.id.ll_item_search).performClick();
        returnResult(myLocations, search);
        RecyclerView list = myLocations.findViewById(R.id.rv_my_location);
        // Manchester is added after the two saved places, so it appears in row 2.
        assertEquals("Manchester, United Kingdom", row(list, 2));
        back(myLocations);
        returnResult(main, myLocations);

        ViewPager pager = main.findViewById(R.id.view_pager_home);
        assertEquals(5, pager.getAdapter().getCount());
        // The test expects the new place's page at index 3, and setCurrentItem with false skips
        // the animation.
        pager.setCurrentItem(3, false);
        assertTitle("Manchester, United Kingdom");
    }

    @Test
    public void aServerSearchThatTimesOutShowsTheSavedAnswer() throws Exception {
        main.findViewById(R.id.llLocation).performClick();
        MyLocationActivity myLocations = next(main, MyLocationActivity.class);
        myLocations.findViewById(R.id.ll_add_location).performClick();
        SearchLocationActivity search = next(myLocations, SearchLocationActivity.class);
        ListView results = search.findViewById(R.id.lv_search_location);
        EditText field = search.findViewById(R.id.et_search_location);
        // This first search saves the server's answer, which the offline search later has to show.
        field.setText("manch");
        await(() -> firstResult(results).equals("Manchester, United Kingdom"));
        // Clearing the field makes the next manch a new text, so it is looked up again.
        field.setText("");

        // typed and sent at once with the search key while the server is gone: after the timeout
        // the answer saved before is shown
        proxy.stop();
        field.setText("manch");
        // The search key starts the server search right away, without waiting for typing to
        // settle.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(1000); // the typed text's own lookup comes and is skipped, as the server search began
        // idle runs the tasks already posted to the main looper, and idleFor then moves its clock
        // ten seconds forward so the search timeout fires.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> firstResult(results).equals("Manchester, United Kingdom"));
        assertEquals("Manchester, United Kingdom", firstResult(results));
        // The progress bar must also be hidden after a timeout, not only after an answer.
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    private static void delete(RecyclerView list, int position) {
        // Lays out the list first so the row at that position exists before its delete icon is
        // clicked.
        row(list, position);
        list.getChildAt(position).findViewById(R.id.ivDelete).performClick();
        // Deleting needs a confirmation. The positive button confirms it, and idle runs the list
        // update that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletedPlacesLeaveTheListAndThePagerAndTheLastOneCannotBeLeftAlone() throws Exception {
        main.findViewById(R.id.ll_click_location).performClick();
        MyLocationActivity myLocations = next(main, MyLocationActivity.class);
        RecyclerView list = myLocations.findViewById(R.id.rv_my_location);
        // After Paris is removed, Tokyo moves up to row 0.
        delete(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", row(list, 0));
        delete(list, 0);
        assertEquals(0, list.getAdapter().getItemCount());
        // Saved places are empty in storage as well, not just in the list.
        assertTrue(Preference.getAddressList(context).isEmpty());

        back(myLocations);
        // With no saved places and the current location off, back is refused with a toast and the
        // activity stays open.
        assertFalse(myLocations.isFinishing());
        assertEquals(context.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        ((ToggleButton) myLocations.findViewById(R.id.tg_current_location)).performClick();
        back(myLocations);
        returnResult(main, myLocations);

        ViewPager pager = main.findViewById(R.id.view_pager_home);
        // The only page left is the current location, named by the IP lookup as London.
        assertTitle("London,United Kingdom");
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void theEditIconSelectsPlacesThatTheDeleteIconDeletes() throws Exception {
        main.findViewById(R.id.ll_click_location).performClick();
        MyLocationActivity myLocations = next(main, MyLocationActivity.class);
        RecyclerView list = myLocations.findViewById(R.id.rv_my_location);
        View edit = myLocations.findViewById(R.id.iv_edit_location), deleteIcon = myLocations.findViewById(R.id.iv_delete_location);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Tapping edit enters selection mode: the edit icon hides and the delete icon appears.
        edit.performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, deleteIcon.getVisibility());

        row(list, 0);
        // In selection mode a row tap selects the row instead of opening the place, so row 0,
        // Paris, gets deleted.
        list.getChildAt(0).findViewById(R.id.ll_my_location).performClick();
        deleteIcon.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", row(list, 0));
        assertEquals(1, Preference.getAddressList(context).size());
        // with nothing selected the delete icon leaves delete mode, and the edit icon is back
        deleteIcon.performClick();
        assertEquals(View.GONE, deleteIcon.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void myLocationsPicksAPlaceAndTurnsOnTheCurrentLocation() throws Exception {
        main.findViewById(R.id.llLocation).performClick();
        MyLocationActivity myLocations = next(main, MyLocationActivity.class);
        RecyclerView list = myLocations.findViewById(R.id.rv_my_location);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tokyo, Japan", row(list, 1));

        ((ToggleButton) myLocations.findViewById(R.id.tg_current_location)).performClick();
        // Picking a row finishes MyLocationActivity with a result, so no back press comes before
        // returnResult.
        list.getChildAt(1).findViewById(R.id.ll_my_location).performClick();
        returnResult(main, myLocations);

        // The main screen opens on the page of the place that was picked.
        assertTitle("Tokyo, Japan");
        ViewPager pager = main.findViewById(R.id.view_pager_home);
        // Page 1 is expected to hold the current location that was just turned on.
        pager.setCurrentItem(1, false);
        // the current location comes first, found by the IP lookup of the stand-in
        assertTitle("London,United Kingdom");
        assertEquals(5, pager.getAdapter().getCount());
    }
}
