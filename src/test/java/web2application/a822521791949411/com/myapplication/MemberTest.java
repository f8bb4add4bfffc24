/*
 * Robolectric tests of the member sign-up form and the floating member button. Each test drives
 * MainActivity through its views, then checks what reached StubServer (its members map and request
 * log) and what SharedPref kept. Host.reset before and Host.end after each test keep the cases
 * apart. The first two tests show the form on first run under a sign-up setting. The last two
 * start from savedMember, which seeds the prefs of a returning member, so that the member button,
 * edit and delete paths have something to act on.
 */
package web2application.a822521791949411.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import appbuilder.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Used both as the typed address and as the key into StubServer.members(), since the stub
     * files each posted member under its app_member_email value.
     */
    private static final String EMAIL = "dana@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assertions read back what the app wrote, always through this same context, so keys match
     * whatever the app stored.
     */
    private final SharedPref prefs = SharedPref.shared();

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.end();
    }

    /**
     * INVISIBLE and GONE both count as not shown; an id missing from the current layout makes
     * findViewById return null and this throws.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the text directly rather than through key events, and throws ClassCastException if the
     * id is not an EditText.
     */
    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Works for buttons too, because Button extends TextView (the submit label and the category
     * field below are read this way).
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpFormOnTheFirstRunPostsTheMemberAndSavesIt() throws Exception {
        // Without this setting the form is not expected on first run; the same call is made before
        // every test that needs the form at launch.
        Host.paid("settings.signup_form", "1");
        MainActivity main = Host.start();
        assertTrue(shown(main, R.id.signupForm));
        assertEquals("Join us", text(main, R.id.titleLabel));
        assertEquals("Your email", ((TextInputLayout) main.findViewById(R.id.hintEmail)).getHint().toString());
        assertEquals("Send", text(main, R.id.btnSubmit));
        Host.settle();
        ((View) main.findViewById(R.id.btnSubmit).getParent().getParent()).scrollTo(0, 10000); // the form's end
        // A second settle lets the scroll take effect before aboveTheTabs measures positions.
        Host.settle();
        assertTrue(Host.aboveTheTabs(main, R.id.btnSubmit));

        ListView categories = main.findViewById(R.id.listView);
        // The category list is filled only after an answer comes back, so counting before the
        // adapter exists would fail; the three entries come from the stub's categories file for
        // this app.
        assertTrue(Host.await(() -> categories.getAdapter() != null));
        assertEquals(3, categories.getAdapter().getCount());
        // The first category is preselected, so a member who never opens the list still sends one
        // group.
        assertTrue(categories.isItemChecked(0));
        main.findViewById(R.id.inputCategory).performClick();
        assertTrue(shown(main, R.id.appMemberCategoriesLayout));
        Host.settle();
        assertTrue(Host.aboveTheTabs(main, R.id.btnDone));
        // Picks position 1, the second entry; Done then writes its label into the category field.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        main.findViewById(R.id.btnDone).performClick();
        assertEquals("Offers", text(main, R.id.inputCategory));

        main.findViewById(R.id.inputDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 with day 17 shows as 1990-05-17, in
        // year-month-day order with two-digit fields.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("1990-05-17", text(main, R.id.inputDOB));

        type(main, R.id.inputName, "Dana");
        type(main, R.id.inputEmail, EMAIL);
        type(main, R.id.inputPhone, "555-0101");
        main.findViewById(R.id.btnSubmit).performClick();
        // NOT_FIRST_RUN turns true only after sign-up finishes, so waiting on it orders the server
        // and pref checks after the POST.
        assertTrue(Host.await(() -> prefs.getBoolForKey(context, Strings.NOT_FIRST_RUN)));
        JsonObject member = StubServer.members().get(EMAIL);
        assertEquals("Dana", member.get("app_member_name").getAsString());
        assertEquals("1990-05-17", member.get("app_member_birthday").getAsString());
        // groups carries the category label chosen above, not its position.
        assertEquals("Offers", member.get("groups").getAsString());
        assertEquals("Dana", prefs.getStringForKey(context, Strings.USER_NAME));
        assertEquals("39631", prefs.getStringForKey(context, Strings.USER_APP_ID));
        // After a successful sign-up the form closes by itself.
        assertFalse(shown(main, R.id.signupForm));
    }

    @Test
    public void signUpFormRejectsAnEmptyNameAndABadEmail() throws Exception {
        Host.paid("settings.signup_form", "1");
        MainActivity main = Host.start();
        // The name is left empty and the email has no at sign, so both checks must fail in one
        // submit.
        type(main, R.id.inputEmail, "dana-at-mail");
        main.findViewById(R.id.btnSubmit).performClick();
        Host.settle();
        // Both fields carry an error after a single tap, so validation marks every bad field
        // instead of stopping at the first.
        assertNotNull(((EditText) main.findViewById(R.id.inputName)).getError());
        assertNotNull(((EditText) main.findViewById(R.id.inputEmail)).getError());
        assertTrue(shown(main, R.id.signupForm));
        assertTrue(StubServer.members().isEmpty());
        // The request log stores method plus path and query, so startsWith catches a POST to this
        // path whatever its query.
        assertFalse(StubServer.requests().stream().anyMatch(r -> r.startsWith("POST /w2a/process/signup-form.php")));
    }

    /** A member who signed up earlier: saved in the app, and on the server unless told otherwise. */
    private void savedMember(boolean onServer) {
        prefs.saveStringWithKey(context, "Dana", Strings.USER_NAME);
        prefs.saveStringWithKey(context, EMAIL, Strings.USER_EMAIL);
        prefs.saveStringWithKey(context, "39631", Strings.USER_APP_ID);
        prefs.saveBoolWithKey(context, true, Strings.NOT_FIRST_RUN);
        // The server copy holds only email and name and no id, unlike a member created through a
        // POST, which the stub numbers.
        if (onServer) {
            JsonObject member = new JsonObject();
            member.addProperty("app_member_email", EMAIL);
            member.addProperty("app_member_name", "Dana");
            StubServer.members().put(EMAIL, member);
        }
    }

    @Test
    public void memberButtonEditsThenDeletesTheMember() throws Exception {
        savedMember(true);
        MainActivity main = Host.start();
        // The member button appears only after startup confirms the member, so the test waits
        // instead of checking at once.
        assertTrue(Host.await(() -> shown(main, R.id.fab)));

        main.findViewById(R.id.fab).performClick();
        assertTrue(shown(main, R.id.signupForm));
        assertEquals("Dana", text(main, R.id.inputName));
        // The delete button appears only when the form is opened for a saved member.
        assertTrue(shown(main, R.id.btnDelete));
        type(main, R.id.inputName, "Dana Levi");
        // Changing the email moves the record: the stub's PUT finds the member by the old address
        // in the query and stores it again under the new one, which is why the old key is gone
        // below.
        type(main, R.id.inputEmail, "dana@levi.com");
        main.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Host.await(() -> "Dana Levi".equals(prefs.getStringForKey(context, Strings.USER_NAME))));
        assertEquals("Dana Levi", StubServer.members().get("dana@levi.com").get("app_member_name").getAsString());
        assertFalse(StubServer.members().containsKey(EMAIL));

        // The form closed after saving, so the button is tapped again to reach Delete.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete your details?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the server removal and the hidden button must hold at once; the button goes only
        // after the delete succeeds.
        assertTrue(Host.await(() -> StubServer.members().isEmpty() && !shown(main, R.id.fab)));
        assertNull(prefs.getStringForKey(context, Strings.USER_EMAIL));
    }

    @Test
    public void memberButtonStaysHiddenWhenTheServerNoLongerHasTheMember() throws Exception {
        // Prefs say a member exists, but the server has none, so the startup lookup returns an
        // empty array.
        savedMember(false);
        MainActivity main = Host.start();
        // The log keeps the raw request URI, so the at sign appears percent-encoded and the string
        // must match exactly.
        assertTrue(Host.await(() -> StubServer.requests().contains("GET /w2a/process/signup-form.php?email=dana%40example.com")));
        // Lets the app act on the empty answer before the button's visibility is read.
        Host.settle();
        assertFalse(shown(main, R.id.fab));
    }
}
