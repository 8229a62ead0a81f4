package com.talvono.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.ContactsEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers that read a screen as a user sees it. */
public final class Screens {

    /** The screens a test opened; a late result on a live one would reach the next test's sandbox. */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();

    private Screens() {
    }

    /** Keeps screen until {@link #closeAll()}. */
    public static <T extends Activity> ActivityController<T> kept(ActivityController<T> screen) {
        sOpened.add(screen);
        return screen;
    }

    /** Closes the kept screens (their loaders and windows go), last opened first; for a test's tearDown. */
    public static void closeAll() {
        // Closing runs in reverse, so a screen started over another is closed before it.
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            try {
                sOpened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the app
            }
        }
        // Cleared so the next test doesn't try to close these again.
        sOpened.clear();
    }

    /** What the main screen starts for its toolbar menu's item (the menu is posted on a frame). */
    public static Intent fromMainMenu(int item) {
        ContactsEntryActivity main = kept(Robolectric.buildActivity(ContactsEntryActivity.class).setup()).get();
        Toolbar toolbar = main.findViewById(R.id.app_toolbar);
        // Gives the posted menu up to 100 × 20 ms of looper time to appear.
        for (int i = 0; i < 100 && toolbar.getMenu().findItem(item) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // True only if something handled the item.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        // Null if the item started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Every text shown under view (the rows a list has laid out), each followed by "|". */
    public static String texts(View view) {
        // An invisible or gone view adds nothing, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons included, counts as a leaf; its children, if any, are not read.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The shown contact list under view holding text, or null. */
    public static RecyclerView listWith(View view, String text) {
        // isShown also requires every ancestor to be visible, so lists on hidden tabs are skipped.
        if (view.getId() == R.id.contact_list_view && view.isShown() && texts(view).contains(text)) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = listWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The laid-out row of list showing text. */
    public static View rowWith(RecyclerView list, String text) {
        // Only laid-out rows are searched; a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }
}
