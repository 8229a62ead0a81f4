/*
 * Round avatar that shows either an image or fallback initials, never both after a switch:
 * setImageViewVisible and setTextViewVisible each show one view and hide the other. init inflates
 * the two child views and applies text styling from XML. Images load through Glide. The
 * listener-based loaders switch to the text view on failure, which then shows whatever text was
 * last set, so callers can set initials first as a fallback.
 */
package com.talvono.shared.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talvono.shared.R;
import com.talvono.shared.model.NameInfo;
import com.talvono.shared.utils.CharacterUtils;
import com.talvono.shared.utils.GlideApp;

public class AvatarView extends FrameLayout {

    private CircleImageView mImageView;
    private TextView mTextView;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Only attributes actually present in XML are visited, so missing ones keep the layout's
     * defaults. A text size of 0 is ignored so it cannot shrink the text to nothing. The font
     * family string goes to Typeface.create. The TypedArray is recycled after the loop.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.avatar_view, this, true);
        mImageView = root.findViewById(R.id.image_view);
        mTextView = root.findViewById(R.id.text_view);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        if (ta == null) return;

        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.AvatarView_avatarTextColor) {
                mTextView.setTextColor(ta.getColorStateList(attr));
            } else if (attr == R.styleable.AvatarView_avatarTextSize) {
                final float textSize = ta.getDimensionPixelSize(attr, 0);
                if (textSize != 0) {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            } else if (attr == R.styleable.AvatarView_avatarFontFamily) {
                Typeface typeface = Typeface.create(ta.getString(attr), Typeface.NORMAL);
                mTextView.setTypeface(typeface);
            }
        }

        ta.recycle();
    }

    /**
     * The image view is made visible up front so Glide has a shown target. The text view stays as
     * it was until a callback picks one. Returning false lets Glide still set the drawable or
     * error on the target.
     */
    public void setImageUri(Uri uri) {
        mImageView.setVisibility(View.VISIBLE);
        RequestManager glide = GlideApp.with(getContext());
        glide.load(uri).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                setTextViewVisible();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                setImageViewVisible();
                return false;
            }
        }).into(mImageView);
    }

    /**
     * Same flow as setImageUri, but it skips both disk and memory caches, so new content at an
     * unchanged URI is fetched again.
     */
    public void setImageUriWithoutCache(Uri uri) {
        mImageView.setVisibility(View.VISIBLE);
        RequestManager glide = GlideApp.with(getContext());
        glide.load(uri).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                setTextViewVisible();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                setImageViewVisible();
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mImageView);
    }

    /**
     * The placeholder is shown at once and also used for a null URI and for errors, so this path
     * never switches to the text view.
     */
    public void setImageUri(Uri uri, int placeholderResId) {
        setImageViewVisible();
        setImageResource(placeholderResId);
        RequestManager glide = GlideApp.with(getContext());
        glide.load(uri).fallback(placeholderResId).error(placeholderResId).into(mImageView);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        setImageViewVisible();
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
        setImageViewVisible();
    }

    public void setText(String firstName, String lastName) {
        mTextView.setText(getAvatarText(firstName, lastName));
        setTextViewVisible();
    }

    public void setText(NameInfo nameInfo) {
        mTextView.setText(getAvatarText(nameInfo.getFirstName(), nameInfo.getLastName()));
        setTextViewVisible();
    }

    public void setText(String number) {
        mTextView.setText(getAvatarText(number));
        setTextViewVisible();
    }

    /**
     * Takes sp, while the avatarTextSize attribute in init is applied in pixels.
     */
    public void setTextSize(int textSize) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    private void setImageViewVisible() {
        mImageView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
    }

    private void setTextViewVisible() {
        mTextView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
    }

    /**
     * Generate the first letter of first name and last name.
     * If the last name is written at the front, use its first character (both characters when it has two).
     * @param firstName first name
     * @param lastName last name
     * @return text
     */
    private String getAvatarText(String firstName, String lastName) {
        final StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(lastName) && CharacterUtils.isLastNameAtFront(lastName)) {
            builder.append(lastName.charAt(0));
            if (lastName.length() == 2) {
                builder.append(lastName.charAt(1));
            }
        } else {
            if (!TextUtils.isEmpty(firstName)) {
                builder.append(firstName.charAt(0));
            }

            if (!TextUtils.isEmpty(lastName)) {
                builder.append(lastName.charAt(0));
            }
        }

        String text = builder.toString();
        if (TextUtils.isEmpty(text)) {
            text = "?";
        }
        return text.toUpperCase();
    }

    /**
     * Uses only the first character: "+123" gives "+", "abc" gives "A", and null or empty gives
     * "?".
     */
    private String getAvatarText(String number) {
        if (TextUtils.isEmpty(number)) return "?";
        return String.valueOf(number.charAt(0)).toUpperCase();
    }
}
