package com.talvono.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;

import org.robolectric.android.controller.ActivityController;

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
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            try {
                sOpened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the app
            }
        }
        sOpened.clear();
    }

    /** Every text shown under view (the rows a list has laid out), each followed by "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The shown contact list under view holding text, or null. */
    public static RecyclerView listWith(View view, String text) {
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
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }
}
