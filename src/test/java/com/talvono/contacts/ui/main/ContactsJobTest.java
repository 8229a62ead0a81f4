package com.talvono.contacts.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.restful.model.abs.AbsGroup;
import com.talvono.restful.model.acs.AcsSetting;
import com.talvono.restful.model.branch.BranchItem;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxBranchDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxGroupDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;

import java.time.Duration;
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
        // as a sync stores them: the account's branch (the "All" list keeps users whose branch it knows), a group,
        // and the branch setting that lets the user see every branch (else the company page hides its branches)
        BranchItem branch = new BranchItem();
        branch.id = "b1";
        branch.branch_code = "7";
        branch.display_name = "Main Office";
        EvoxBranchDbHelper branches = new EvoxBranchDbHelper(app);
        branches.applyBatch(new ArrayList<>(Arrays.asList(branches.insertBranchOp(mAccount, branch))));
        AbsGroup group = new AbsGroup();
        group.group_id = "g1";
        group.branch_id = "b1";
        group.name = "Sales";
        group.extension = "200";
        group.member_count = 0;
        EvoxGroupDbHelper groups = new EvoxGroupDbHelper(app);
        groups.applyBatch(new ArrayList<>(Arrays.asList(groups.insertGroupOp(mAccount, group))));
        AcsSetting allBranches = new AcsSetting();
        allBranches.group = "address_book";
        allBranches.type = "branch_address_book_permission_mode";
        allBranches.value = "all";
        EvoxSettingDbHelper settings = new EvoxSettingDbHelper(app);
        settings.applyBatch(new ArrayList<>(Arrays.asList(
                settings.insertSettingOp(mAccount, "vnd.android.cursor.item/branch_setting", allBranches))));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Polls condition for up to ~3 s of app time; on failure reports what screen shows. */
    private static void waitFor(View screen, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(texts(screen), condition.getAsBoolean());
    }

    /** Every text shown under view (the rows a list has laid out). */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The contact list under view showing text, or null. */
    private static RecyclerView listWith(View view, String text) {
        if (view.getId() == R.id.contact_list_view && view.isShown() && texts(view).contains(text)) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = listWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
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
        View root = a.getWindow().getDecorView();
        ((ViewPager) a.findViewById(R.id.entry_viewpager)).setCurrentItem(EntryPagerAdapter.CONTACTS_PAGE_INDEX);
        waitFor(root, () -> listWith(root, "Bob Device") != null && texts(listWith(root, "Bob Device")).contains("Ann Lee"));
        RecyclerView all = listWith(root, "Bob Device");

        Toolbar toolbar = a.findViewById(R.id.app_toolbar);
        waitFor(root, () -> toolbar.getMenu().findItem(R.id.action_contact_search) != null);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_contact_search);
        search.expandActionView();
        ((TextView) search.getActionView().findViewById(R.id.query_edit_text)).setText("Ann");
        waitFor(root, () -> texts(all).contains("Ann Lee") && !texts(all).contains("Bob Device"));
        search.collapseActionView();

        ((ViewPager) a.findViewById(R.id.contacts_viewpager)).setCurrentItem(1);
        waitFor(root, () -> listWith(root, "Branches (1)|Main Office") != null && listWith(root, "Groups (1)|Sales") != null
                && listWith(root, "Users (1)|AL|Ann Lee") != null);

        rowWith(all, "Ann Lee").performClick();
        Intent card = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewContactActivity.class.getName(), card.getComponent().getClassName());
        ViewContactActivity v = Robolectric.buildActivity(ViewContactActivity.class, card).setup().get();
        RecyclerView numbers = v.findViewById(R.id.contact_details_list_view);
        waitFor(numbers, () -> texts(numbers).contains("100"));
        rowWith(numbers, "100").performClick();
        Intent call = shadowOf(v).getNextStartedActivity();
        assertEquals(CALL + " tel:100", call.getAction() + " " + call.getDataString());
    }

}
