package com.lorviria.loco.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.Screens;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.ui.SecurionPaymentForm;
import com.lorviria.loco.server.LocoServer;
import com.lorviria.loco.ui.activities.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Premium page of the account tab: plans, buying with a card, cancel and restore. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPageTest {

    /**
     * Shared by every test, so each test makes users with its own phone numbers and turns back any
     * server switch it turns on.
     */
    private final LocoServer server = LocoServer.shared();

    @Test
    public void accountTabShowsThePlansOfTheServerToAFreeUser() {
        View page = open(Screens.tab(mainPage(server.createUser("+905551000001", "Pia")), Tab1MyAccount.class), R.id.btn_tab1_become_premium).getView();
        // The per-month figure is the plan total over its months, to two places: 12.99 / 3 = 4.33,
        // and 39.99 / 12 = 3.3325 shows as 3.33.
        assertEquals("1-month plan 4.99 / month $4.99", tile(page, R.id.tv_payment_1_description, R.id.tv_payment_1_price, R.id.tv_payment_1_tl));
        assertEquals("3-month plan 4.33 / month $12.99", tile(page, R.id.tv_payment_2_description, R.id.tv_payment_2_price, R.id.tv_payment_2_tl));
        assertEquals("12-month plan 3.33 / month $39.99", tile(page, R.id.tv_payment_3_description, R.id.tv_payment_3_price, R.id.tv_payment_3_tl));
        // A free user sees no cancel row and no premium note, but can still restore a purchase.
        assertEquals(View.GONE, page.findViewById(R.id.contraint_cancel_payment).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_have_premium_account).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_restore_purchase).getVisibility());
    }

    @Test
    public void cardIsDeclinedUntilTheServerApprovesThenTheListeningTabsRefresh() {
        String token = server.createUser("+905551000002", "Rex");
        MainPage main = mainPage(token);
        Tab1MyAccount tab = Screens.tab(main, Tab1MyAccount.class);
        ShowFollowingUsers map = Screens.tab(main, ShowFollowingUsers.class);
        // Until the purchase the map tab's card asks for premium; the end of the test checks that
        // this same tab changes without being reopened.
        Screens.until(() -> "Become premium to follow your contacts.".equals(card(map)));
        PremiumPage page = open(tab, R.id.btn_tab1_become_premium);
        // The second tile is the 3-month plan, hence 90 days and $12.99 on the form.
        SecurionPaymentForm form = pick(page, R.id.contraint_description_2);
        assertEquals("90 Days Premium", text(form.getView(), R.id.tv_payment_month_count));
        View pay = form.getView().findViewById(R.id.btn_payment_pay);
        assertEquals("Pay $12.99", ((TextView) pay).getText().toString());
        fill(form, "rex@example.com", "4242424242424242", "1230", "123");

        pay.performClick();
        // The button stays disabled while the payment is in flight, so a second tap cannot send it
        // twice.
        assertFalse(pay.isEnabled());
        Screens.until(pay::isEnabled);
        // With approval off the server declines every card; the form gives the button back and the
        // user stays free.
        assertEquals("The card was declined for other reason.", message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, server.user(token).get("is_premium"));
        assertEquals("Free member", text(tab.getView(), R.id.tv_tab1_header_title_1_a));

        // The switch lives on the shared server, so finally turns it off even if the wait fails,
        // or later tests would see approved cards.
        server.setPurchaseApproval(true);
        try {
            pay.performClick();
            // The form takes itself off the page once the purchase goes through.
            Screens.until(() -> page.getChildFragmentManager().findFragmentByTag("SECURION_FORM") == null);
        } finally {
            server.setPurchaseApproval(false);
        }
        assertEquals("Your purchase is complete.", message(ShadowAlertDialog.getLatestAlertDialog()));
        // The 3-month tile maps to this plan id on the server.
        assertEquals("loco_premium_3_months", server.user(token).get("plan_id"));
        // The page redraws itself as premium: the cancel row comes up and the plan tiles go.
        Screens.until(() -> page.getView().findViewById(R.id.contraint_cancel_payment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.getView().findViewById(R.id.contraint_description_2).getVisibility());
        Screens.until(() -> "Premium member".equals(text(tab.getView(), R.id.tv_tab1_header_title_1_a)));
        assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.btn_tab1_become_premium).getVisibility());
        Screens.until(() -> "You are not following anyone yet.".equals(card(map)));
    }

    @Test
    public void formMarksEachWrongFieldSendsNothingAndItsCancelFreesThePage() {
        String token = server.createUser("+905551000003", "Sol");
        PremiumPage page = open(Screens.tab(mainPage(token), Tab1MyAccount.class), R.id.btn_tab1_become_premium);
        SecurionPaymentForm form = pick(page, R.id.contraint_description_3);
        View f = form.getView();
        assertEquals("365 Days Premium", text(f, R.id.tv_payment_month_count));
        ((EditText) f.findViewById(R.id.et_payment_date)).setText("0");
        assertNull(error(f, R.id.et_payment_date));
        // Each value is wrong in its own way: no domain suffix, 8 digits, month 00, a 2-digit CVC.
        fill(form, "sol@example", "42424242", "0030", "12");
        f.findViewById(R.id.btn_payment_pay).performClick();
        // Every wrong field is marked at once, not only the first.
        assertEquals("Please enter a valid e-mail address", error(f, R.id.et_payment_email));
        assertEquals("Please enter a valid card number", error(f, R.id.et_payment_card_number));
        assertEquals("Please enter a valid month", error(f, R.id.et_payment_date));
        assertEquals("Please enter a valid CVC code", error(f, R.id.et_payment_cvc));

        // Now only the year is wrong; a 4-digit CVC passes.
        fill(form, "sol@example.com", "4242424242424242", "1200", "1234");
        // Typing adds the separators: a space after every 4 digits and a slash after the month.
        assertEquals("4242 4242 4242 4242", text(f, R.id.et_payment_card_number));
        assertEquals("12/00", text(f, R.id.et_payment_date));
        f.findViewById(R.id.btn_payment_pay).performClick();
        assertEquals("Please enter a valid year", error(f, R.id.et_payment_date));
        // The marks of the first try are gone, since fill cleared them and these fields now pass.
        assertNull(error(f, R.id.et_payment_email));
        assertNull(error(f, R.id.et_payment_card_number));
        assertNull(error(f, R.id.et_payment_cvc));
        assertTrue(f.findViewById(R.id.btn_payment_pay).isEnabled());
        // Nothing was sent: the button is still enabled and the in-progress row stays hidden.
        assertEquals(View.GONE, f.findViewById(R.id.payment_cons_2).getVisibility());

        // Cancelling the dialog must also hide the page's overlay, or the page would stay blocked.
        form.getDialog().cancel();
        Screens.settle(100);
        assertEquals(View.GONE, page.getView().findViewById(R.id.constraint_progressbar_premium).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.user(token).get("plan_id"));
        // Another tile still opens a form, so the page is usable after the cancel.
        assertNotNull(pick(page, R.id.contraint_description_1));
    }

    @Test
    public void premiumUserRestoresThenCancelsAfterConfirming() {
        String token = server.createUser("+905551000004", "Tia");
        // The user is made premium before mainPage, so the premium fetch there already sees the
        // plan.
        Screens.premium(token, "loco_premium_12_months");
        Tab1MyAccount tab = Screens.tab(mainPage(token), Tab1MyAccount.class);
        assertEquals("Premium member", text(tab.getView(), R.id.tv_tab1_header_title_1_a));
        // For a premium user the header title opens the page; the become-premium button is
        // invisible.
        PremiumPage page = open(tab, R.id.tv_tab1_header_title_1_a);
        View v = page.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.contraint_cancel_payment).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_have_premium_account).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.contraint_description_1).getVisibility());

        // Restore keeps the subscription, and the page is still premium once the overlay goes.
        v.findViewById(R.id.tv_restore_purchase).performClick();
        Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your purchases have been checked.", message(ShadowAlertDialog.getLatestAlertDialog()));
        Screens.until(() -> v.findViewById(R.id.constraint_progressbar_premium).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.contraint_cancel_payment).getVisibility());

        v.findViewById(R.id.contraint_cancel_payment).performClick();
        // The negative button leaves the plan; the settle gives any request time to reach the
        // server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(300);
        assertEquals("loco_premium_12_months", server.user(token).get("plan_id"));

        v.findViewById(R.id.contraint_cancel_payment).performClick();
        // Only the positive button cancels on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> "Your subscription has been cancelled.".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertNull(server.user(token).get("plan_id"));
        Screens.until(() -> v.findViewById(R.id.contraint_description_1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.contraint_cancel_payment).getVisibility());
        Screens.until(() -> "Free member".equals(text(tab.getView(), R.id.tv_tab1_header_title_1_a)));
    }

    @Test
    public void cancelRefusedByTheServerSaysSoAndRedrawsThePage() {
        String token = server.createUser("+905551000005", "Uli");
        Screens.premium(token, "loco_premium_1_month");
        PremiumPage page = open(Screens.tab(mainPage(token), Tab1MyAccount.class), R.id.tv_tab1_header_title_1_a);
        View v = page.getView();
        // meanwhile the subscription ends elsewhere (another device)
        boolean[] ended = {false};
        // The plan ends on the server while the page still shows it as active.
        LocoApiManager.getInstance().unSubscribe(new Token(token), "loco_premium_1_month", (done, e) -> ended[0] = done);
        Screens.until(() -> ended[0]);

        v.findViewById(R.id.contraint_cancel_payment).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server refuses to cancel a plan that has already ended; the overlay is taken down
        // all the same.
        Screens.until(() -> "Your subscription could not be cancelled.".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals(View.GONE, v.findViewById(R.id.constraint_progressbar_premium).getVisibility());
        // Dismissing the message redraws the page, now as a free user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.until(() -> v.findViewById(R.id.contraint_description_1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.contraint_cancel_payment).getVisibility());
    }

    /** MainPage as Dispatcher leaves it for a user who allowed contacts: profile, following and premium fetched. */
    static MainPage mainPage(String token) {
        Screens.signIn(token);
        // Contacts are allowed before MainPage is built, so its tabs start as they would for such
        // a user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Token session = LocoAppManager.getInstance().getToken();
        LocoApiManager.getInstance().getUserInfo(session, (user, e) -> LocoUserManager.getInstance().setCurrentUser(user));
        LocoApiManager.getInstance().getFollowingFromService(session, (lists, e) -> {
            LocoUserManager.getInstance().setFollowingList(lists.get("following"));
            LocoUserManager.getInstance().setFollowingRequestList(lists.get("requested"));
            LocoUserManager.getInstance().setFollowingListFetched(true);
        });
        LocoApiManager.getInstance().getPremium(session, (premium, e) -> LocoAppManager.getInstance().setPremium(premium));
        // All three fetches must land before MainPage is built, since its tabs read the user, the
        // following lists and premium as they start.
        Screens.until(() -> LocoUserManager.getInstance().getCurrentUser() != null && LocoUserManager.getInstance().isFollowingListFetched() && LocoAppManager.getInstance().getPremium() != null);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        Screens.settle(100);
        return main;
    }

    /** Taps the view of the fragment; the page it opens has loaded (overlay gone). */
    static PremiumPage open(Fragment host, int id) {
        // The page is added to the host's child fragment manager under the tag "PremiumPage".
        host.getView().findViewById(id).performClick();
        return loaded(host.getChildFragmentManager());
    }

    static PremiumPage loaded(FragmentManager fm) {
        // Lets the fragment transaction commit before the lookup.
        Screens.settle(50);
        PremiumPage page = (PremiumPage) fm.findFragmentByTag("PremiumPage");
        assertNotNull(page);
        // The overlay shows while the page loads, so callers get the page only once it is gone.
        Screens.until(() -> page.getView().findViewById(R.id.constraint_progressbar_premium).getVisibility() == View.GONE);
        return page;
    }

    /** The text of the map tab's top card. */
    private static String card(ShowFollowingUsers map) {
        Fragment card = map.getChildFragmentManager().findFragmentByTag("NOTIFICATION_WINDOW");
        // Null while the card is missing or its view is not yet made, so callers can poll it.
        return card == null || card.getView() == null ? null : text(card.getView(), R.id.tv_notification_info);
    }

    private static SecurionPaymentForm pick(PremiumPage page, int tile) {
        page.getView().findViewById(tile).performClick();
        Screens.settle(50);
        SecurionPaymentForm form = (SecurionPaymentForm) page.getChildFragmentManager().findFragmentByTag("SECURION_FORM");
        assertNotNull(form);
        return form;
    }

    /** Types into the form key by key, after clearing each field as the delete key would. */
    private static void fill(SecurionPaymentForm form, String... keys) {
        // Values go to the fields in this order: e-mail, card number, date, CVC.
        int[] ids = {R.id.et_payment_email, R.id.et_payment_card_number, R.id.et_payment_date, R.id.et_payment_cvc};
        for (int i = 0; i < ids.length; i++) {
            EditText field = form.getView().findViewById(ids[i]);
            field.setText("");
            // Clears any mark from an earlier Pay, so only the next Pay sets the errors.
            field.setError(null);
            // One key at a time, so the formatting the form applies while typing runs on each key.
            for (char c : keys[i].toCharArray()) {
                field.append(String.valueOf(c));
            }
        }
    }

    private static String tile(View page, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Joined with single spaces and no leading space.
            s.append(s.length() == 0 ? "" : " ").append(text(page, id));
        }
        return s.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(View root, int id) {
        CharSequence error = ((TextView) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static String message(Dialog dialog) {
        // Null while no dialog has shown yet, so callers can poll with it.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
