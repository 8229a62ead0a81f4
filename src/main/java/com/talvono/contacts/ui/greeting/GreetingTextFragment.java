/*
 * Lets the user write a text greeting, hear it spoken, and save it as their greeting. On view
 * creation it loads the account's greeting settings and builds default texts in both languages. On
 * resume it reuses a cached speech token or fetches a new one. Play and Confirm both call
 * generateTTS, which runs one background request that writes a WAV file to app storage. The result
 * is posted back through mHandler, which then plays the file or uploads it. The file path, token,
 * executor, player and change flags are shared state that every path reads and resets.
 */
package com.talvono.contacts.ui.greeting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvono.contacts.R;
import com.talvono.contacts.ui.main.HomeupCallbackListener;
import com.talvono.contacts.ui.widgets.ButtonWithProgress;
import com.talvono.csi.sdk.AccountUtils;
import com.talvono.database.model.account.EvoxAccount;
import com.talvono.logutil.D2Log;
import com.talvono.restful.ResponseListener;
import com.talvono.restful.model.Response;
import com.talvono.restful.model.RestfulError;
import com.talvono.restful.model.acs.AcsResponse;
import com.talvono.restful.model.acs.AzureSpeechTokenResponse;
import com.talvono.restful.model.acs.UserGreetingUploadUrlResponse;
import com.talvono.shared.dbUtils.EvoxAccountDbHelper;
import com.talvono.shared.dbUtils.EvoxContactDetailDbHelper;
import com.talvono.shared.dbUtils.EvoxDbHelper;
import com.talvono.shared.dbUtils.EvoxSettingDbHelper;
import com.talvono.shared.model.CloudDirectoryInfo;
import com.talvono.shared.preferences.AppPreferences;
import com.talvono.shared.preferences.AppPreferencesManager;
import com.talvono.shared.setting.SettingManager;
import com.talvono.shared.ui.Dialog.D2AlertDialog;
import com.talvono.shared.ui.widget.MultilineInputDisplayField;
import com.talvono.shared.utils.SharedVariables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * The fragment is its own click listener and text watcher, so every button, radio and field in the
 * layout reports here.
 */
public class GreetingTextFragment extends Fragment
    implements View.OnClickListener, TextWatcher {
  private static final String TAG = "GreetingTextFragment";
  /**
   * Created with the fragment, so it uses the creating thread's looper. runnableTTS posts its
   * play, upload and stop steps through it, so they leave the executor thread before touching
   * views or the player.
   */
  private Handler mHandler = new Handler();

  private MultilineInputDisplayField mDisplayField;
  private EditText mDisplayText;
  private EditText mInputArea;
  private Button mPlayButton;
  private ButtonWithProgress mConfirmButton;

  private TextView mVoiceLanguage;
  private RadioGroup mLanguageGroup;
  private RadioButton mLanguageOne;
  private RadioButton mLanguageTwo;
  /**
   * Index 0 is Chinese and index 1 is English, matching radio one, radio two and the
   * LOCALE_*_INDEX constants.
   */
  private Locale[] mLocales;
  private static int LOCALE_ZH_INDEX = 0;
  private static int LOCALE_EN_INDEX = 1;

  private Button mDoneButton;
  private Button mCancelButton;

  /**
   * Holds a single-thread pool for the current synthesis request, or null when idle. generateTTS
   * replaces it, and the stop paths and onDestroy shut it down.
   */
  ExecutorService executorService;
  private boolean mIsConverting;
  /**
   * Decides whether the play button starts a preview or stops it.
   */
  private boolean mIsPlaying;
  /**
   * True while the checked radio differs from mInitSelectedLanguage; read by the Confirm dialog,
   * toggleButtonsByContent and uploadConvertedFile.
   */
  private boolean mIsLanguageChanged;
  /**
   * Created only in playTTSfile and released in stopPlaying or onDestroy.
   */
  private MediaPlayer mPlayer = null;
  private HomeupCallbackListener mCallback;
  private AppPreferences mAppPref;

  private static final String UID = "evox_tts";
  /**
   * Set in onCreateView to tts_greeting.wav in the app files directory. The downloader, player,
   * uploader and cleanup all use this same path.
   */
  private static String mFileName;
  private static final int TTS_DATA_REQUEST_CODE = 108;

  private String mNewSelectLanguage;
  private String mInitSelectedLanguage;
  /**
   * Mapped from the stored greeting type: 0 for default, 1 for tts and 2 for file. Any mode other
   * than 1 keeps Confirm enabled even when the text is unchanged.
   */
  private int mInitSelectedGreetingMode;
  /**
   * Filled only when the stored type is "tts". It is compared with the displayed text to detect
   * edits.
   */
  private String mInitSavedGreetingText = "";

  private SettingManager mSettingManager;
  private String mSpeechToken;
  private String userName = "";
  private String default_tts_en = "";
  private String default_tts_ch = "";

  /**
   * Refreshes the toolbar counter after every edit in the input area.
   */
  private TextWatcher mEditWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      setToolbarTitle(R.string.toolbar_setting_voicemail_text_edit_title_text);
    }
  };

  HashMap<String, String> mMap = new HashMap<String, String>();

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Volume keys now adjust the media stream, which MediaPlayer plays on by default.
    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.greeting_text_layout, container, false);

    mLocales = new Locale[] { Locale.CHINESE, Locale.ENGLISH };

    mPlayButton = rootView.findViewById(R.id.play_greeting_button);
    mConfirmButton = rootView.findViewById(R.id.confirm_greeting_button);
    mDoneButton = rootView.findViewById(R.id.input_text_done);
    mCancelButton = rootView.findViewById(R.id.input_text_cancel);
    mDisplayField = rootView.findViewById(R.id.greeting_display_input);
    mDisplayText = rootView.findViewById(R.id.multiline_display_field_text);
    mInputArea = rootView.findViewById(R.id.multiline_input_field_text);
    mInputArea.setHint(getString(R.string.setting_greeting_text_hint));
    mInputArea.addTextChangedListener(mEditWatcher);
    mVoiceLanguage = rootView.findViewById(R.id.greeting_text_language_intro);
    mLanguageGroup = rootView.findViewById(R.id.greeting_text_language_group);
    mLanguageOne = rootView.findViewById(R.id.greeting_text_language_one);
    mLanguageTwo = rootView.findViewById(R.id.greeting_text_language_two);

    mVoiceLanguage.setText(String.format(getString(R.string.setting_greeting_text_voice_language), ""));

    mLanguageOne.setOnClickListener(this);
    mLanguageTwo.setOnClickListener(this);


    mPlayButton.setOnClickListener(this);
    mConfirmButton.setOnClickListener(this);
    mDoneButton.setOnClickListener(this);
    mCancelButton.setOnClickListener(this);
    mDisplayText.setOnClickListener(this);
    // Both fields report changes to afterTextChanged, so the Play and Confirm states follow
    // whichever text is current.
    mDisplayField.addTextChangedListener(this);
    mInputArea.addTextChangedListener(this);

    // Deletes a WAV left from an earlier conversion, so a stale clip is never played or uploaded.
    mFileName = getActivity().getFilesDir().getAbsolutePath() + "/tts_greeting.wav";
    cleanup();

    mMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UID);

    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    // Only this branch creates mSettingManager. On the other branch fetchToken returns at once and
    // uploadConvertedFile falls through to stopConverting.
    if (AccountUtils.isUsingEVOX2(getContext())) {
      EvoxAccount evoxAccount = EvoxAccountDbHelper.getEvoxAccount(getContext(), "");
      if (evoxAccount != null) {
        CloudDirectoryInfo info = EvoxContactDetailDbHelper
            .getContact(getContext(), evoxAccount.userId, false);
        if (info != null) {
          info.mDisplayName = CloudDirectoryInfo
              .generateDisplayName(info.mFirstName, info.mLastName);
          userName = info.mDisplayName;
          default_tts_en = getDefaultTtsText("en", userName);
          // getDefaultTtsText only checks for "en", so this argument produces the zh-TW text.
          default_tts_ch = getDefaultTtsText("zh-Hant-TW", userName);
        }
        mSettingManager = new SettingManager(getContext(), evoxAccount);
        String greetingType = mSettingManager.getUserGreetingType();
        // Turns the stored greeting type string into the numeric mode used by
        // toggleButtonsByContent. Unknown types count as default.
        switch (greetingType) {
          case "default":
            mInitSelectedGreetingMode = 0;
            break;
          case "file":
            mInitSelectedGreetingMode = 2;
            break;
          case "tts":
            mInitSelectedGreetingMode = 1;
            // Only a tts greeting loads saved text. initText then shows it instead of a default
            // text.
            EvoxSettingDbHelper.GreetingTTS ttsGreeting = mSettingManager.getGreetingTTS();
            mInitSavedGreetingText = ttsGreeting.tts;

            mDisplayField.setText(mInitSavedGreetingText);
            D2Log.d(TAG, "mInitSavedGreetingText :" + mInitSavedGreetingText);
            break;
          default:
            mInitSelectedGreetingMode = 0;
            break;
        }
        // Runs only when an account was found, so without one the language radios stay unchecked
        // and the group keeps its layout visibility.
        initText();
      }
    } else {
      mInitSelectedGreetingMode = EvoxDbHelper.getUserProfileGreetingType(getContext());
    }
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();

    // Returns early because the fetch callback itself stores the token and resets the buttons.
    if (needFetchNewToken()) {
      D2Log.d(TAG, "needFetchNewToken:");
      // return and get callback in fetchToken()
      fetchToken();
      return;
    }

    D2Log.d(TAG, "using old speech token:");
    // needFetchNewToken has already set mAppPref, so this reads the cached token. Without a token,
    // Play stays disabled.
    mSpeechToken = mAppPref.getString("speech_token", "");
    if (TextUtils.isEmpty(mSpeechToken)) {
      mPlayButton.setEnabled(false);
    }
  }

  /**
   * Disables both buttons while the request is in flight. A successful response stores the token
   * with its expiry and re-evaluates the buttons.
   */
  private void fetchToken() {
    D2Log.d(TAG, "fetchAzureSpeechToken:");
    if (mSettingManager == null) {
      return;
    }
    mPlayButton.setEnabled(false);
    mConfirmButton.setEnabled(false);
    mSettingManager.fetchAzureSpeechToken(new ResponseListener<AcsResponse>() {
      @Override public void onResponse(Response<AcsResponse> response) {
        AzureSpeechTokenResponse body = (AzureSpeechTokenResponse) response.getBody();
        D2Log.d(TAG, "fetchAzureSpeechToken:" + response.getResultCode() + " expire:" + body.expire_time);
        mSpeechToken = body.speech_token;
        // Saves the token together with the current time, so needFetchNewToken can work out its
        // expiry on a later resume.
        saveSpeechToken(mSpeechToken, body.expire_time);
        toggleButtonsByContent();
      }

      @Override public void onError(RestfulError error) {
        D2Log.d(TAG, "fetchAzureSpeechToken err:" + error.getResultCode() + " " + error.getMessage());
      }
    });
  }

  /**
   * Saved text wins. Otherwise the default text follows the stored language, then the device
   * locale, with English if reading the locale throws. For example, with no saved text, no stored
   * language and device language "zh", it shows default_tts_ch and checks radio one.
   */
  private void initText() {
    if (TextUtils.isEmpty(mInitSavedGreetingText)) {
      D2Log.d(TAG, "mInitSavedGreetingText empty, getSelectLanguage:" + getSelectLanguage());
      if (TextUtils.isEmpty(getSelectLanguage())) {
        try {
          D2Log.d(TAG, "locale:" + getResources().getConfiguration().locale.getLanguage());
          String lang = getResources().getConfiguration().locale.getLanguage();
          if (lang.contains("zh")) {
            mDisplayField.setText(default_tts_ch);
          } else {
            mDisplayField.setText(default_tts_en);
          }
        } catch (Exception e) {
          mDisplayField.setText(default_tts_en);
        }
      } else {
        if (getSelectLanguage().contains("zh")) {
          mDisplayField.setText(default_tts_ch);
        } else {
          mDisplayField.setText(default_tts_en);
        }
      }
    } else {
      mDisplayField.setText(mInitSavedGreetingText);
    }

    mLanguageOne.setText(mLocales[0].getDisplayLanguage());
    mLanguageTwo.setText(mLocales[1].getDisplayLanguage());
    mVoiceLanguage.setText(String.format(getString(R.string.setting_greeting_text_voice_language), ""));
    mLanguageGroup.setVisibility(View.VISIBLE);

    mInitSelectedLanguage = getSelectLanguage();
    D2Log.d(TAG, "mInitSelectedLanguage:" + mInitSelectedLanguage);

    if (TextUtils.isEmpty(mInitSelectedLanguage)) {
      try {
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (lang.contains("zh")) {
          mInitSelectedLanguage = mLocales[LOCALE_ZH_INDEX].getLanguage();
          mLanguageOne.setChecked(true);
        } else {
          mInitSelectedLanguage = mLocales[LOCALE_EN_INDEX].getLanguage();
          mLanguageTwo.setChecked(true);
        }
      } catch (Exception e) {
        mInitSelectedLanguage = mLocales[LOCALE_EN_INDEX].getLanguage();
        mLanguageTwo.setChecked(true);
      }
    } else {
      // A stored value may be "zh" or the Chinese locale's language code, and either one checks
      // radio one.
      if (mInitSelectedLanguage.contains("zh") || mInitSelectedLanguage.equals(mLocales[0].getLanguage())) {
        mLanguageOne.setChecked(true);
      } else {
        mLanguageTwo.setChecked(true);
      }
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.play_greeting_button:
        if (!mIsPlaying) {
          startPlaying();
        } else {
          stopPlaying();
        }
        break;

      // Nothing is saved until the user confirms. The language is stored only if it changed, and
      // then conversion starts.
      case R.id.confirm_greeting_button:
        new D2AlertDialog.Builder(getActivity())
            .setTitle(R.string.setting_greeting_change_dialog_title)
            .setMessage(R.string.setting_greeting_change_dialog_body)
            .setNeutralButton(R.string.dialog_cancel_text, null)
            .setPositiveButton(R.string.dialog_ok_text, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int id) {
                if (mIsLanguageChanged) {
                  saveSelectLanguage(mNewSelectLanguage);
                }
                SharedVariables.newGreetingType = 1;
                startConverting();
              }
            })
            .show();
        break;

      case R.id.greeting_text_language_one:
        mNewSelectLanguage = mLocales[LOCALE_ZH_INDEX].getLanguage();
        setLanguageChangedFlag(mNewSelectLanguage);
        // Switch the default text only when the user has not edited it
        if (mDisplayField.getText().toString().equals(default_tts_en)) {
          mDisplayField.setText(default_tts_ch);
        }
        toggleButtonsByContent();
        break;
      case R.id.greeting_text_language_two:
        mNewSelectLanguage = mLocales[LOCALE_EN_INDEX].getLanguage();
        setLanguageChangedFlag(mNewSelectLanguage);
        // Switch the default text only when the user has not edited it
        if (mDisplayField.getText().toString().equals(default_tts_ch)) {
          mDisplayField.setText(default_tts_en);
        }
        toggleButtonsByContent();
        break;
      // Discards the edit. The display field keeps its previous text.
      case R.id.input_text_cancel:
        getView().findViewById(R.id.greeting_input_page).setVisibility(View.GONE);
        getView().findViewById(R.id.greeting_display_page).setVisibility(View.VISIBLE);
        setToolbarTitle(R.string.toolbar_setting_voicemail_text_title_text);
        hideSoftKeyboard();
        mCallback.setHomeAsUpEnabled(true);
        break;
      // Empty input falls back to the default text of the checked language. With radio one
      // checked, that is default_tts_ch.
      case R.id.input_text_done:
        if (TextUtils.isEmpty(mInputArea.getText())) {
          if (mLanguageOne.isChecked()) {
            mDisplayField.setText(default_tts_ch);
          } else {
            mDisplayField.setText(default_tts_en);
          }
        } else {
          mDisplayField.setText(mInputArea.getText());
        }
        getView().findViewById(R.id.greeting_input_page).setVisibility(View.GONE);
        getView().findViewById(R.id.greeting_display_page).setVisibility(View.VISIBLE);
        setToolbarTitle(R.string.toolbar_setting_voicemail_text_title_text);
        hideSoftKeyboard();
        mCallback.setHomeAsUpEnabled(true);
        break;
      // Copies the current text into the editor with the cursor at the end. Home-as-up is disabled
      // until Done or Cancel turns it back on.
      case R.id.multiline_display_field_text:
        mInputArea.setText(mDisplayField.getText());
        mInputArea.setSelection(mDisplayField.getText().length());
        getView().findViewById(R.id.greeting_input_page).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.greeting_display_page).setVisibility(View.GONE);
        mInputArea.requestFocus();
        setToolbarTitle(R.string.toolbar_setting_voicemail_text_edit_title_text);
        showSoftkeyboard();
        mCallback.setHomeAsUpEnabled(false);
        break;
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  /**
   * Called for both the display field and the input area.
   */
  @Override public void afterTextChanged(Editable s) {
    toggleButtonsByContent();
  }

  /**
   * Play is enabled whenever there is text. Confirm needs text plus an edit, a language change, or
   * a current mode other than tts. For example, mode 1 with saved "Hi", displayed "Hi" and no
   * language change leaves Confirm disabled.
   */
  private void toggleButtonsByContent() {
    boolean empty = TextUtils.isEmpty(mDisplayField.getText());

    mPlayButton.setEnabled(!empty);

    if (empty) {
      mConfirmButton.setEnabled(false);
      return;
    }

    boolean isChanged = false;
    String text = mDisplayField.getText().toString();
    if (!mInitSavedGreetingText.equals(text)) {
      isChanged = true;
    }

    if (isChanged) {
      mConfirmButton.setEnabled(true);
      return;
    } else if (mIsLanguageChanged) {
      mConfirmButton.setEnabled(true);
      return;
    } else if (mInitSelectedGreetingMode != 1) {
      mConfirmButton.setEnabled(true);
      return;
    } else {
      mConfirmButton.setEnabled(false);
    }
  }

  /**
   * Locks the text and Play and shows progress on Confirm. Without a token it unwinds at once
   * through stopConverting.
   */
  private void startConverting() {
    mIsConverting = true;
    mDisplayField.setEnabled(false);
    mPlayButton.setEnabled(false);
    mConfirmButton.startProgress();

    if (!TextUtils.isEmpty(mSpeechToken)) {
      generateTTS(mSpeechToken, false);
    } else {
      stopConverting();
    }
  }

  /**
   * Restores the UI, cancels any pending request and deletes the WAV file.
   */
  private void stopConverting() {
    mIsConverting = false;
    mDisplayField.setEnabled(true);
    mPlayButton.setEnabled(true);
    mConfirmButton.stopProgress();

    if (executorService != null) {
      executorService.shutdownNow();
      executorService = null;
    }

    cleanup();
  }

  /**
   * Runs on the handler after a successful download. The chosen language maps to tts_language: a
   * value containing "en" gives en-US, one containing "zh" gives zh-TW, and anything else stays
   * en-US. A successful upload stores the type, text, language and returned file URL, caches the
   * text, and navigates back.
   */
  private void uploadConvertedFile() {
    mIsConverting = false;

    if (AccountUtils.isUsingEVOX2(getContext())) {
      String selectLanguage = mIsLanguageChanged ? mNewSelectLanguage : mInitSelectedLanguage;
      String language = "en-US";
      if (selectLanguage.contains("en")) {
        language = "en-US";
      } else if (selectLanguage.contains("zh")) {
        language = "zh-TW";
      }
      final String tts_language = language;
      if (mSettingManager != null) {
        mSettingManager.uploadUserGreetingRecord(new ResponseListener<AcsResponse>() {
          @Override public void onResponse(Response<AcsResponse> response) {
            D2Log.d(TAG, "uploadUserGreetingRecord:" + response.getResultCode());
            UserGreetingUploadUrlResponse body = (UserGreetingUploadUrlResponse) response.getBody();
            mSettingManager.setUserGreetingType(
                "tts", mDisplayField.getText().toString(), tts_language, body.file.file_url);
            SharedVariables.newGreetingType = 1;

            mDisplayField.setEnabled(true);
            mPlayButton.setEnabled(true);
            mConfirmButton.stopProgress();
            if (mAppPref != null) {
              mAppPref.putString("tts_greetins_text", mDisplayField.getText().toString());
            }

            if (getActivity() != null) {
              getActivity().onBackPressed();
            }
          }

          // Restores the UI but keeps the WAV file, unlike stopConverting.
          @Override public void onError(RestfulError error) {
            D2Log.d(TAG, "uploadUserGreetingRecord err:" + error.getResultCode() + " " + error.getMessage());
            mDisplayField.setEnabled(true);
            mPlayButton.setEnabled(true);
            mConfirmButton.stopProgress();
          }
        }, mFileName, mDisplayField.getText().toString(), tts_language);
      }
    } else {
      stopConverting();
    }
  }

  /**
   * Deleting is skipped when the file is absent, so this can be called at any time.
   */
  private void cleanup() {
    File file = new File(mFileName);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Switches the label to Stop and disables Confirm while previewing. Without a token it stops at
   * once.
   */
  private void startPlaying() {
    mIsPlaying = true;
    mPlayButton.setText(R.string.setting_greeting_stop_button);
    mConfirmButton.setEnabled(false);

    if (!TextUtils.isEmpty(mSpeechToken)) {
      generateTTS(mSpeechToken, true);
    } else {
      stopPlaying();
    }
  }

  /**
   * Called by the stop button, by failed synthesis and by the player's completion listener. It
   * cancels any request, releases the player, restores the label and re-evaluates both buttons.
   */
  private void stopPlaying() {
    mIsPlaying = false;
    if (executorService != null) {
      executorService.shutdownNow();
      executorService = null;
    }

    if (mPlayer != null) {
      if (mPlayer.isPlaying()) {
        mPlayer.stop();
      }
      mPlayer.release();
      mPlayer = null;
    }

    mPlayButton.setText(R.string.setting_greeting_play_button);
    toggleButtonsByContent();
  }

  /**
   * Releases the background task and the player even if the fragment is destroyed mid-request or
   * mid-playback.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    if (executorService != null) {
      executorService.shutdownNow();
      executorService = null;
    }

    if (mPlayer != null) {
      if (mPlayer.isPlaying()) {
        mPlayer.stop();
      }
      mPlayer.release();
      mPlayer = null;
    }
  }

  /**
   * Requests the keyboard 50 ms later, after the input page has been made visible and focused.
   */
  private void showSoftkeyboard() {
    mInputArea.postDelayed(new Runnable() {
      @Override
      public void run() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(mInputArea, 0);
      }
    }, 50);
  }

  /**
   * Falls back to the root view when nothing has focus, so there is always a window token to hide
   * against.
   */
  private void hideSoftKeyboard() {
    View view = getActivity().getCurrentFocus();
    if (view == null) {
      view = getView().getRootView();
    }

    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * The edit title shows the current input length over 200. For example, 37 characters gives
   * "title (37/200)".
   */
  private void setToolbarTitle(int resId) {
    TextView titleView = (TextView) getActivity().findViewById(R.id.app_toolbar_title);

    String title;
    if (resId == R.string.toolbar_setting_voicemail_text_edit_title_text) {
      int length = mInputArea.length();
      title = String.format("%s (%d/%d)", getString(resId), length, 200);
    } else {
      title = getString(resId);
    }
    titleView.setText(title);
    titleView.invalidate();
  }

  /**
   * Both onAttach overloads cast the host, so the host activity must implement
   * HomeupCallbackListener or a ClassCastException is thrown.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    mCallback = (HomeupCallbackListener) context;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    mCallback = (HomeupCallbackListener) activity;
  }

  /**
   * The expiry is stored as received. needFetchNewToken later parses it as seconds.
   */
  private void saveSpeechToken(String token, String expire) {
    mAppPref = AppPreferencesManager.getInstance(getActivity()).getDefaultAppPreferences();
    if (mAppPref != null) {
      long currentTime = System.currentTimeMillis();
      mAppPref.putString("speech_token", token);
      mAppPref.putString("speech_time", String.valueOf(currentTime));
      mAppPref.putString("speech_expire", expire);
    }
  }

  /**
   * Returns true when there are no preferences, no saved time, a non-numeric value or a
   * non-positive expiry. For example, saved at 1,000,000 ms with expire "600" gives 1,000,000 +
   * 600 × 1000 = 1,600,000. At 1,700,000 the difference is negative, so a fetch is needed.
   */
  public boolean needFetchNewToken() {
    mAppPref = AppPreferencesManager.getInstance(getActivity()).getDefaultAppPreferences();
    if (mAppPref != null) {
      long currentTime = System.currentTimeMillis();
      try {
        String saveTime = mAppPref.getString("speech_time", "0");
        long speechToken_time = Long.valueOf(saveTime);

        if (speechToken_time != 0) {
          String expire_sec_str = mAppPref.getString("speech_expire", "0");
          long expire_sec = Long.parseLong(expire_sec_str);
          long expireTime = speechToken_time + expire_sec * 1000;
          // Fails when expire_sec is zero or negative, and the method then falls through to true.
          if (expireTime > speechToken_time) {
            D2Log.d(TAG, "expired date:" + new Date(expireTime));
            boolean need = (expireTime - currentTime) < 0;
            return need;
          }
        }
      } catch (NumberFormatException e) {
        // nop
      }
    }
    return true;
  }

  private void saveSelectLanguage(String language) {
    mAppPref = AppPreferencesManager.getInstance(getActivity()).getDefaultAppPreferences();
    if (mAppPref != null) {
      mAppPref.putString("greeting_text_locale", language);
    }
  }

  /**
   * The server-side tts_language wins, mapped from en-US to "en" and from zh-TW to "zh". Other
   * values fall through to the locally stored choice.
   */
  private String getSelectLanguage() {
    if (AccountUtils.isUsingEVOX2(getContext())) {
      if (mSettingManager != null) {
        EvoxSettingDbHelper.GreetingTTS ttsGreeting = mSettingManager.getGreetingTTS();
        if (!TextUtils.isEmpty(ttsGreeting.tts_language)) {
          if ("en-US".equals(ttsGreeting.tts_language)) {
            return "en";
          } else if ("zh-TW".equals(ttsGreeting.tts_language)) {
            return "zh";
          }
        }
      }

    }
    mAppPref = AppPreferencesManager.getInstance(getActivity()).getDefaultAppPreferences();
    return (mAppPref != null ? mAppPref.getString("greeting_text_locale", ""): "");
  }

  /**
   * Picking the initial language again clears the flag, so Confirm can disable again.
   */
  private void setLanguageChangedFlag(String language) {
    if (!language.equals(mInitSelectedLanguage)) {
      mIsLanguageChanged = true;
    } else {
      mIsLanguageChanged = false;
    }
  }

  /**
   * Temporarily swaps the configuration locale to build a Resources object for that locale and
   * format the placeholder with the user's name, then restores the original locale. "en" gives
   * English; any other value gives zh-TW.
   */
  private String getDefaultTtsText(String lang, String name) {
    Configuration configuration = getResources().getConfiguration();
    Locale def = configuration.locale;
    if (lang.equals("en")) {
      configuration.locale = new Locale(lang);
    } else {
      configuration.locale = new Locale("zh", "TW");
    }

    DisplayMetrics metric = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
    Resources localizedResources = new Resources(getActivity().getAssets(), metric, configuration);
    String tts = localizedResources.getString(R.string.tts_text_placeholder, name);

    configuration.locale = def;
    return tts;
  }

  /**
   * Shuts down any previous task first, so only one request writes mFileName at a time. playOnly
   * decides whether a successful download is played or uploaded.
   */
  private void generateTTS(String speechToken, boolean playOnly) {
    if (executorService != null) {
      executorService.shutdownNow();
      executorService = null;
    }

    executorService = Executors.newFixedThreadPool(1);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        runnableTTS(speechToken, playOnly);
      }
    };
    executorService.submit(runnable);
  }

  /**
   * Runs on the executor thread. It posts the SSML with a bearer token and asks for 16 kHz 16-bit
   * mono PCM in a RIFF container. On HTTP 200 it streams the body to mFileName and posts the next
   * step. Any other code or any exception posts the matching stop path instead.
   */
  private void runnableTTS(String speechToken, boolean playOnly) {
    D2Log.d(TAG, "runnableTTS playOnly:" + playOnly);
    HttpsURLConnection conn = null;
    try {
      URL url = new URL("https://eastasia.tts.speech.microsoft.com/cognitiveservices/v1");
      conn = (HttpsURLConnection) url.openConnection();
      conn.setUseCaches(false);
      // Zero selects the default chunk size, so the body is sent chunked without a Content-Length
      // header.
      conn.setChunkedStreamingMode(0);
      // Waits up to 10 s to connect and 12 s per read, and throws into the catch branch on
      // timeout.
      conn.setConnectTimeout(10 * 1000);
      conn.setReadTimeout(12 * 1000);
      conn.setRequestMethod("POST");
      conn.addRequestProperty("Content-Type", "application/ssml+xml");
      conn.addRequestProperty("X-Microsoft-OutputFormat", "riff-16khz-16bit-mono-pcm");
      conn.addRequestProperty("Authorization", "Bearer " + speechToken);

      String xml = ttsXmlBuilder();
      byte[] xmlBody = xml.getBytes("UTF-8");
      OutputStream os = conn.getOutputStream();
      os.write(xmlBody);
      os.close();

      int respond = conn.getResponseCode();
      if (respond == 200) {
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(mFileName);
        // Copies the response in 32 KB reads until read returns -1 at end of stream.
        byte[] buffer = new byte[32 * 1024];
        for (;;) {
          int len = is.read(buffer);
          if (len == -1) {
            break;
          }
          fos.write(buffer, 0, len);
        }
        fos.close();
        is.close();
        // Playing and uploading touch views and the player, so they run on the handler rather than
        // the executor thread.
        mHandler.post(new Runnable() {
          @Override public void run() {
            if (playOnly) {
              playTTSfile();
            } else {
              uploadConvertedFile();
            }
          }
        });
      } else {
        D2Log.e(TAG, "response:" + respond + " message:" + conn.getResponseMessage());
        mHandler.post(new Runnable() {
          @Override public void run() {
            if (playOnly) {
              stopPlaying();
            } else {
              stopConverting();
            }
          }
        });
      }
    } catch (Exception e) {
      D2Log.e(TAG, e.toString());
      mHandler.post(new Runnable() {
        @Override public void run() {
          if (playOnly) {
            stopPlaying();
          } else {
            stopConverting();
          }
        }
      });
    } finally {
      // The connection is released on success, error and exception alike.
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Radio one selects the Chinese voice; otherwise the English voice is used. The displayed text
   * is HTML-encoded before being placed inside the prosody element.
   */
  private String ttsXmlBuilder() {
    String lang = "en-US";
    String name = "Microsoft Server Speech Text to Speech Voice (en-US, JennyNeural)";
    if (mLanguageOne.isChecked()) {
      name = "Microsoft Server Speech Text to Speech Voice (zh-TW, HsiaoChenNeural)";
    }
    // The greeting text is escaped so it cannot break the SSML markup
    String ssml = "<speak version=\"1.0\" xml:lang=\"en-US\">" +
            "<voice xml:lang=\"" + lang + "\" xml:gender=\"Female\" name=\"" + name + "\">" +
            "<prosody rate=\"default\">" + TextUtils.htmlEncode(mDisplayField.getText().toString()) + "</prosody>" +
            "</voice></speak>";
    return ssml;
  }

  /**
   * Prepares synchronously, then starts playback. Completion or a setup failure calls stopPlaying,
   * which releases the player.
   */
  private void playTTSfile() {
    File source = new File(mFileName);
    if (source.exists()) {
      mPlayer = new MediaPlayer();
      try {
        mPlayer.setDataSource(mFileName);
        mPlayer.prepare();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override public void onCompletion(MediaPlayer mp) {
            stopPlaying();
          }
        });
        mPlayer.start();
      } catch (Exception e) {
        D2Log.e(TAG, "MediaPlayer failed");
        stopPlaying();
      }
    }
  }
}
