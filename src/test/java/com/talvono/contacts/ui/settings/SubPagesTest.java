package com.talvono.contacts.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.about.AboutFragment;
import com.talvono.contacts.ui.terms.PrivacyTermsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The pages that need no account: about, terms, country picker, photo crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubPagesTest {

    /** Host for a single page until SubActivity joins the build; records the crop callbacks. */
    public static class Host extends AppCompatActivity implements CropFragment.OnCropListener {
        Uri mCropped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.talvono.contacts.R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sub_activity_layout);
        }

        @Override
        public void onCropComplete(Uri imageUri) {
            mCropped = imageUri;
        }

        @Override
        public void onCropCancel() {
        }
    }

    private Host show(Fragment page) {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.sub_fragment_container, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aboutShowsProductAndVersion() {
        Host host = show(new AboutFragment());
        String about = ((TextView) host.findViewById(R.id.aboutInfo)).getText().toString();
        assertEquals("Talvono 1.0.0", about.trim());
    }

    @Test
    public void termsShowTheAsset() throws Exception {
        Host host = show(new PrivacyTermsFragment());
        TextView text = host.findViewById(R.id.policy_message);
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Privacy Policy and Terms of Use"));
    }

    @Test
    public void countryPickedForCallForwardIsSavedAndPageCloses() {
        SelectCountryFragment page = new SelectCountryFragment();
        Bundle args = new Bundle();
        args.putInt("country_selector_mode", 1);
        page.setArguments(args);
        Host host = show(page);

        RecyclerView list = host.findViewById(R.id.countries_recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Regions are sorted by ISO code: AC, AD, ...
        assertEquals("AD", PreferenceManager.getDefaultSharedPreferences(host)
                .getString("phone_selected_country_region_for_callforward", ""));
        assertEquals("AD", PreferenceManager.getDefaultSharedPreferences(host)
                .getString("phone_selected_country_region", ""));
        assertTrue(host.isFinishing());
    }

    @Test
    public void pickedPhotoIsCroppedToASquareAvatarFile() throws Exception {
        File picked = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Host host = show(CropFragment.newInstance(Uri.fromFile(picked), false));

        host.findViewById(R.id.crop_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File avatar = new File(host.getFilesDir(), "profile_avatar.jpg");
        assertEquals(Uri.fromFile(avatar), host.mCropped);
        Bitmap saved = BitmapFactory.decodeFile(avatar.getPath());
        // 112dp at the default density 1.0: the 300x300 centre square scaled down to 112x112
        assertEquals(112, saved.getWidth());
        assertEquals(112, saved.getHeight());
    }
}
