/*
 * Robolectric tests for screens built from card definitions, from a menu-defined screen and from a
 * scripted one, plus a plain unit test of the Screen model. The first two open ScreenActivity,
 * wait through cards() for a set number of cards, then check titles, card views and the intent a
 * card click starts. The last checks that a JavaScript definition is re-run for each data object
 * passed to getCards, and that Serializer.update replaces the definition.
 */
package com.tordevio.app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordevio.app.ProgramDriver;
import com.tordevio.app.R;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.sdk.messaging.forms.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    @After
    public void dropEventBus() throws Exception {
        ProgramDriver.dropEventBus();
    }

    @Test
    public void definedScreenShowsItsCardsAndAnActionOpensWhatItNames() throws Exception {
        // openMenu returns the screen the Safety item opened, which is expected to be a
        // ScreenActivity.
        ScreenActivity screen = (ScreenActivity) ProgramDriver.openMenu(ProgramDriver.signIn("jsmith", "trucker1"), "Safety");
        ListView cards = cards(screen, 4);
        assertEquals("Safety", screen.getSupportActionBar().getTitle().toString());

        // getView with a null convert view builds a fresh card view from the adapter instead of
        // reading a laid-out child.
        TextView text = (TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.label_static_text_label);
        assertEquals("Drive safe. Report every incident.", text.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.foreground_screen_action_static_text), text.getCurrentTextColor());
        View videos = cards.getAdapter().getView(1, null, cards);
        assertEquals("Videos", ((TextView) videos.findViewById(R.id.label_label)).getText().toString());
        assertEquals("Training videos", ((TextView) videos.findViewById(R.id.label_description)).getText().toString());

        // Clicking the videos card starts the video library, passing the card's slug.
        cards.performItemClick(videos, 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoLibraryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("safety-videos", opened.getStringExtra(VideoLibraryActivity.ARG_VIDEO_LIBRARY_SLUG));
    }

    @Test
    public void scriptedScreenBuildsItsCardsFromTheScript() throws Exception {
        ProgramDriver.signIn("jsmith", "trucker1");
        // Telephony is reported as present before the screen starts; the test then expects the
        // contacts card to start a dial intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class)
                .putExtra(ScreenActivity.ARG_SCREEN_CODE, "contacts");
        // The screen is opened by its code instead of through a menu.
        ScreenActivity screen = ProgramDriver.start(ScreenActivity.class, intent);
        ListView cards = cards(screen, 1);
        assertEquals("Contacts", screen.getSupportActionBar().getTitle().toString());

        cards.performItemClick(null, 0, 0);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8005550100", dial.getDataString());
    }

    @Test
    public void cardsFollowTheDataTheyAreAskedForAndAnUpdatedDefinition() {
        Screen screen = new Screen();
        screen.setDefinitionJavascript("function(data) { return [{type: 'static-text', description: data.note}]; }");
        // The same screen gives "a", then "b", showing the script runs against the data passed to
        // each call and is not cached from the first one.
        assertEquals("a", screen.getCards(note("a")).get(0).description);
        assertEquals("b", screen.getCards(note("b")).get(0).description);
        Screen.Serializer update = new Screen.Serializer();
        update.definition = "[{\"type\": \"static-text\", \"description\": \"c\"}]";
        update.update(screen);
        // After the update, the static JSON definition wins: the note "b" is ignored and the card
        // reads "c".
        assertEquals("c", screen.getCards(note("b")).get(0).description);
    }

    private static JsonObject note(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("note", text);
        return data;
    }

    private static ListView cards(ScreenActivity screen, int count) {
        ListView cards = screen.getFragment().getListView();
        // The adapter is set asynchronously, so both its presence and the exact count are waited
        // for.
        assertTrue(ProgramDriver.waitFor(() -> cards.getAdapter() != null && cards.getCount() == count));
        return cards;
    }
}
