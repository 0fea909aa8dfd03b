package com.lorviria.loco.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.MainPage;
import com.lorviria.loco.ui.fragments.Tab3Followers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The server is shared. These users have numbers of their own, so other tests' follows do not show
 * up here.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowersTabTest {

    private final LocoServer server = LocoServer.shared();
    private View tab;

    @Test
    public void acceptsRejectsAndRemovesEachAfterItsConfirmation() throws Exception {
        String ann = server.createUser("+905550700101", "Ann"), bob = server.createUser("+905550700102", "Bob");
        String cem = server.createUser("+905550700103", "Cem"), dan = server.createUser("+905550700104", "Dan");
        // Bob, Cem and Dan all ask to follow Ann, and she accepts Dan: two requests, one follower.
        for (String requester : new String[]{bob, cem, dan}) {
            Home.act(requester, ann, EInteractionType.FOLLOWING_REQUEST);
        }
        Home.act(ann, dan, EInteractionType.FOLLOWERS_ACCEPT);
        open(ann);
        // Requests are listed before followers.
        shows(Arrays.asList("Follow requests (2)", "Followers (1)"), Arrays.asList("Bob", "Cem", "Dan"));

        // the search is trimmed and lower-cased, and filters both sections
        EditText search = tab.findViewById(R.id.et_tab3_search);
        search.setText("  BO ");
        shows(Arrays.asList("Follow requests (1)", "Followers (0)"), Arrays.asList("Bob"));
        // Clearing the search brings both sections back whole.
        search.setText("");
        shows(Arrays.asList("Follow requests (2)", "Followers (1)"), Arrays.asList("Bob", "Cem", "Dan"));

        // Declining must leave Bob's request open. The pause lets a call sent by mistake arrive
        // before the check.
        answer("Bob", R.id.btn_expand_content_button_1, "Accept this follow request?", DialogInterface.BUTTON_NEGATIVE);
        Screens.settle(300);
        assertEquals(Arrays.asList("Ann"), Home.names(Home.following(bob).get("requested")));
        answer("Bob", R.id.btn_expand_content_button_1, "Accept this follow request?", DialogInterface.BUTTON_POSITIVE);
        // Once accepted, Bob moves to the followers and is listed above Dan.
        shows(Arrays.asList("Follow requests (1)", "Followers (2)"), Arrays.asList("Cem", "Bob", "Dan"));
        assertEquals(Arrays.asList("Ann"), Home.names(Home.following(bob).get("following")));

        // The second button rejects a request here and removes a follower below, each after its
        // own question.
        answer("Cem", R.id.btn_expand_content_button_2, "Reject this follow request?", DialogInterface.BUTTON_POSITIVE);
        shows(Arrays.asList("Follow requests (0)", "Followers (2)"), Arrays.asList("Bob", "Dan"));
        assertTrue(Home.following(cem).get("requested").isEmpty());

        answer("Dan", R.id.btn_expand_content_button_2, "Remove this follower?", DialogInterface.BUTTON_POSITIVE);
        shows(Arrays.asList("Follow requests (0)", "Followers (1)"), Arrays.asList("Bob"));
        assertTrue(Home.following(dan).get("following").isEmpty());
    }

    @Test
    public void answeringARequestThatWasWithdrawnLeavesTheListAndHidesTheSpinner() throws Exception {
        String ann = server.createUser("+905550700105", "Ann"), eda = server.createUser("+905550700106", "Eda");
        Home.act(eda, ann, EInteractionType.FOLLOWING_REQUEST);
        open(ann);
        shows(Arrays.asList("Follow requests (1)", "Followers (0)"), Arrays.asList("Eda"));
        // Eda withdraws the request after Ann's list has loaded, so Ann answers a request the
        // server no longer holds.
        Home.act(eda, ann, EInteractionType.FOLLOWING_CANCEL);

        answer("Eda", R.id.btn_expand_content_button_1, "Accept this follow request?", DialogInterface.BUTTON_POSITIVE);
        View spinner = tab.findViewById(R.id.ly_tab3_progress_bar);
        // The spinner has to hide even though the accept fails.
        Screens.until(() -> spinner.getVisibility() == View.GONE);
        // The list is left as it was.
        shows(Arrays.asList("Follow requests (1)", "Followers (0)"), Arrays.asList("Eda"));
        assertTrue(Home.following(eda).get("following").isEmpty());
    }

    @Test
    public void aRequestSentWhileMainPageIsOpenShowsWhenTheTabIsSelectedAgain() throws Exception {
        String ann = server.createUser("+905550700107", "Ann"), fus = server.createUser("+905550700108", "Fus");
        MainPage main = open(ann);
        shows(Arrays.asList("Follow requests (0)", "Followers (0)"), Arrays.<String>asList());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Moving to the first tab and back is what brings the new request in.
        tabs.getTabAt(0).select();
        Screens.settle(100);

        Home.act(fus, ann, EInteractionType.FOLLOWING_REQUEST);
        tabs.getTabAt(2).select();
        Screens.settle(100);
        // The view is read again, so the checks run on what the tab shows now.
        tab = Screens.tab(main, Tab3Followers.class).getView();
        shows(Arrays.asList("Follow requests (1)", "Followers (0)"), Arrays.asList("Fus"));
    }

    private MainPage open(String token) throws Exception {
        MainPage main = Home.open(token);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        Screens.settle(100);
        tab = Screens.tab(main, Tab3Followers.class).getView();
        return main;
    }

    private void shows(List<String> titles, List<String> names) {
        Screens.until(() -> titles.equals(Home.texts(tab, R.id.tv_expand_rv_title))
                && names.equals(Home.texts(tab, R.id.tv_expand_content_name)));
    }

    private void answer(String name, int button, String question, int choice) {
        Home.row(tab, name).findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getTitle().toString());
        dialog.getButton(choice).performClick();
    }
}
