/*
 * Each test opens the expose of item 1002, taps its contact menu item, fills and submits the form,
 * then runs the main looper until the thanks dialog shows or all work has ended. Results are read
 * from what StandInServer recorded for 1002, the app's item lists and Store.savedContact. JUnit
 * runs this class's @After before AppTest's, so screens close before the base class waits and
 * resets.
 */
package de.quamenia.android.wgapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import de.quamenia.android.wgapp.classes.ContactedItems;
import de.quamenia.android.wgapp.classes.FavItems;
import de.quamenia.android.wgapp.classes.LastViewedItems;
import de.quamenia.android.wgapp.model.Contact;
import de.quamenia.android.wgapp.ui.ContactActivity;
import de.quamenia.android.wgapp.ui.ExposeActivity;
import de.quamenia.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact form, opened from an expose whose offerer gives no phone number. */
public class ContactTest extends AppTest {

    static ContactActivity form() throws Exception {
        ExposeActivity a = ExposeTest.expose("1002");
        shadowOf(a).clickMenuItem(R.id.action_unicontact);
        // The menu click alone doesn't create the activity here; the form is built by
        // ExposeTest.start from the intent ExposeTest.next returns.
        return ExposeTest.start(ContactActivity.class, ExposeTest.next());
    }

    @After
    public void close() {
        ExposeTest.closeAll();
    }

    static EditText field(ContactActivity c, int id) {
        return (EditText) c.findViewById(id);
    }

    /** Fills in name, e-mail and phone (null keeps the field) and taps send. */
    static void send(ContactActivity c, String name, String email, String phone) {
        // values and ids are parallel arrays: values[k] goes into the field ids[k], and the bound
        // 3 fits both.
        String[] values = {name, email, phone};
        int[] ids = {R.id.name, R.id.email, R.id.phone};
        for (int k = 0; k < 3; k++) {
            if (values[k] != null) {
                field(c, ids[k]).setText(values[k]);
            }
        }
        // The click returns before the server answers, so callers wait through thanks() or
        // awaitQuiet().
        c.findViewById(R.id.send).performClick();
    }

    /** The thanks dialog once the server has answered. */
    static AlertDialog thanks() throws Exception {
        // Only a dialog with exactly this title counts, so an older dialog can't satisfy the wait;
        // waitFor gives up after ten seconds.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Vielen Dank!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String lastSent() {
        List<String> sent = StandInServer.forTests().contactsFor("1002");
        // Gives an empty string when nothing was sent, so a contains check fails instead of
        // throwing.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Running the main looper applies what the click posted, such as saving or finishing,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void sentRequestThanksOffersToSaveTheDataAndMarksTheItem() throws Exception {
        ContactActivity c = form();
        field(c, R.id.message).setText("Hallo, ist das Zimmer noch frei?");
        send(c, "Max", "max@example.org", "0170 123");
        AlertDialog d = thanks();
        assertTrue(lastSent().contains("noch frei"));
        assertTrue(message(d).startsWith("Deine Anfrage wurde an den Anbieter gesendet. Sollen"));
        // All three item lists key the offer as its id with a g- prefix.
        assertTrue(ContactedItems.isThere("g-1002"));
        assertTrue(LastViewedItems.contains("g-1002"));
        assertTrue(FavItems.contains("g-1002"));
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("max@example.org", Store.savedContact.getEmail());
        assertTrue(c.isFinishing());
    }

    @Test
    public void savedDataPrefillsTheFormAndIsOfferedAgainOnlyWhenChanged() throws Exception {
        Contact saved = new Contact();
        saved.setName("Erika");
        saved.setEmail("erika@example.org");
        saved.setPhone("030 55");
        // Saved before the form opens, so its fields start prefilled; the null arguments to send
        // keep them.
        GlobalApp.saveContact(saved);
        ContactActivity c = form();
        assertEquals("erika@example.org", field(c, R.id.email).getText().toString());
        field(c, R.id.message).setText("Neue Nachricht");
        send(c, null, null, null);
        AlertDialog d = thanks();
        // With unchanged data the message is only the sent sentence, without the save question.
        assertEquals("Deine Anfrage wurde an den Anbieter gesendet.", message(d));
        click(d, DialogInterface.BUTTON_POSITIVE);

        c = form();
        // Only the phone changes, so the save question comes back; the negative button keeps the
        // earlier phone.
        send(c, null, null, "030 66");
        d = thanks();
        assertTrue(message(d).endsWith("gespeichert werden?"));
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("030 55", Store.savedContact.getPhone());
    }

    @Test
    public void answerAfterTheFormIsLeftStillMarksTheItem() throws Exception {
        ContactActivity c = form();
        // Taken out of the started list, so closeAll doesn't touch this controller again after it
        // is destroyed here.
        ActivityController<?> screen = ExposeTest.started.remove(ExposeTest.started.size() - 1);
        // The stand-in answers only once the form is gone.
        synchronized (StandInServer.forTests()) {
            send(c, "Max", "max@example.org", null);
            screen.pause().stop().destroy();
        }
        // Outside the lock the answer arrives and is handled, and the item still counts as
        // contacted without the form.
        awaitQuiet();
        assertTrue(ContactedItems.isThere("g-1002"));
    }

    @Test
    public void nameAndEmailAreCheckedOneAtATimeBeforeSending() throws Exception {
        ContactActivity c = form();
        // Counts earlier sends for 1002 first, so only this test's sends are compared.
        int before = StandInServer.forTests().contactsFor("1002").size();
        // A blank name fails first and the e-mail isn't checked yet, so only the name field shows
        // an error.
        send(c, " ", "kein-at", null);
        assertEquals("Bitte gib Deinen Namen ein", field(c, R.id.name).getError().toString());
        assertNull(field(c, R.id.email).getError());
        send(c, "Max", "", null);
        assertNull(field(c, R.id.name).getError());
        assertEquals("Bitte gib Deine E-Mail-Adresse ein", field(c, R.id.email).getError().toString());
        // An address with an at sign but still rejected gets its own message, not the one for an
        // empty field.
        send(c, "Max", "max@example", null);
        assertEquals("Bitte gib eine gültige E-Mail-Adresse ein", field(c, R.id.email).getError().toString());
        // No rejected attempt reached the server.
        assertEquals(before, StandInServer.forTests().contactsFor("1002").size());
        send(c, "Max", "max@example.org", null);
        assertNull(field(c, R.id.email).getError());
        thanks();
        assertEquals(1, StandInServer.forTests().contactsFor("1002").size() - before);
    }
}
