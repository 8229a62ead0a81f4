package com.talvono.contacts.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.contacts.ViewContactActivity;
import com.talvono.database.model.EvoxNotification;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.shared.dbUtils.CallLogDbHelper;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxNotificationDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts job: "All" list (device + company), search, company sections, contact card, call from the card. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private static final String CALL = "com.talvono.gc.fairlady1.intent.action.CALL";
    private final Application app = RuntimeEnvironment.getApplication();
    private EvoxAccount mAccount;

    /** The device's contacts: Bob Device, 0912345678 (rows in whatever projection is asked). */
    public static class DeviceContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
            boolean filtered = uri.getPath().contains("filter") || (sel != null && sel.contains("LIKE"));
            boolean wanted = !filtered || (args != null && args[0].contains("Bob")) || uri.getPath().endsWith("0912");
            if (wanted && (order == null || !order.contains("LIMIT 0"))) {
                Object[] row = new Object[c.getColumnCount()];
                List<String> keys = Arrays.asList("_id", "contact_id", "display_name", "data1", "number",
                        "has_phone_number", "lookup");
                Object[] values = {7L, 7L, "Bob Device", "0912345678", "0912345678", 1, "k7"};
                for (int i = 0; i < row.length; i++) {
                    int k = keys.indexOf(c.getColumnName(i));
                    row[i] = k < 0 ? null : values[k];
                }
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void signIn() {
        String claims = "{\"ouid\":\"ou1\",\"bid\":\"b1\",\"uid\":\"u1\",\"role\":\"user\"}";
        String token = "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s";
        mAccount = EvoxAccountDbHelper.createEvoxAccount(app.getContentResolver(), "ann", "https://srv", "https://idp",
                token, "refresh", "3600");
        CloudDirectoryInfo ann = new CloudDirectoryInfo("42");
        ann.mFirstName = "Ann";
        ann.mLastName = "Lee";
        ann.mExtension = "100";
        EvoxContactDetailDbHelper contacts = new EvoxContactDetailDbHelper(app);
        contacts.applyBatch(new ArrayList<>(Arrays.asList(contacts.insertContactOp(mAccount, ann, "b1"))));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Every text shown under view (the rows a list has laid out). */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void findAll(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    private ContactsEntryActivity open(Intent intent) {
        return Robolectric.buildActivity(ContactsEntryActivity.class, intent).setup().get();
    }

    @Test
    public void contactsListSearchCompanySectionsAndCardCall() throws Exception {
        ContactsEntryActivity a = open(new Intent(Intent.ACTION_MAIN));
        ((ViewPager) a.findViewById(R.id.entry_viewpager)).setCurrentItem(EntryPagerAdapter.CONTACTS_PAGE_INDEX);
        List<View> lists = new ArrayList<>();
        waitFor(() -> {
            lists.clear();
            findAll(a.getWindow().getDecorView(), R.id.contact_list_view, lists);
            return !lists.isEmpty() && texts(lists.get(0)).contains("Ann Lee") && texts(lists.get(0)).contains("Bob Device");
        });
        RecyclerView all = (RecyclerView) lists.get(0);

        MenuItem search = ((Toolbar) a.findViewById(R.id.app_toolbar)).getMenu().findItem(R.id.action_contact_search);
        search.expandActionView();
        ((TextView) search.getActionView().findViewById(R.id.query_edit_text)).setText("Ann");
        waitFor(() -> texts(all).contains("Ann Lee") && !texts(all).contains("Bob Device"));
        search.collapseActionView();

        ((ViewPager) a.findViewById(R.id.contacts_viewpager)).setCurrentItem(1);
        waitFor(() -> {
            lists.clear();
            findAll(a.getWindow().getDecorView(), R.id.contact_list_view, lists);
            return !lists.isEmpty() && texts(lists.get(0)).contains(app.getString(R.string.contact_section_user, 1));
        });
        String company = texts(lists.get(0));
        assertTrue(company, company.contains("Branches") && company.contains("Groups"));

        rowWith(all, "Ann Lee").performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewContactActivity.class.getName(), card.getComponent().getClassName());
        ViewContactActivity v = Robolectric.buildActivity(ViewContactActivity.class, card).setup().get();
        RecyclerView numbers = v.findViewById(R.id.contact_details_list_view);
        waitFor(() -> texts(numbers).contains("100"));
        rowWith(numbers, "100").performClick();
        Intent call = shadowOf(v).getNextStartedActivity();
        assertEquals(CALL + " tel:100", call.getAction() + " " + call.getDataString());
    }

}
