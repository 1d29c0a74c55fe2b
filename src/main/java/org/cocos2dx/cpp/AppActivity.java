/*
 * Launcher activity for the cocos2d-x game. In onCreate it publishes itself through the static
 * instance and context fields and hands itself to Utility. It then builds the MAXAds framework and
 * forwards each lifecycle callback to it, and the start, resume, stop and destroy callbacks to
 * Utility as well. The static helpers below read those fields, so they work only once onCreate has
 * run. Activity results go to the ads first, then to the Facebook login callback manager when one
 * exists.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import com.helpshift.support.Support;
import com.selnovel.utility.FacebookLoginHelper;
import com.selnovel.utility.Utility;

import org.cocos2dx.lib.Cocos2dxActivity;

import sonar.systems.frameworks.MAX.MAXAds;

/**
 * The launcher activity. It registers itself with the helpers and hands its lifecycle to the ad
 * framework.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Stays null until onCreate runs, so getInstance and showHelpShiftFAQs depend on the activity
     * having been created.
     */
    private static AppActivity instance;
    public static Context context;
    /**
     * The ad framework that the game's JNI calls reach.
     */
    public static MAXAds maxAds;
    /**
     * Does nothing on focus changes. It serves as the key for the focus request, so PauseUserMusic
     * and ResumeUserMusic must pass this same object for the abandon to release the focus that was
     * taken.
     */
    private static final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are assigned before the ad framework is built, so anything running during
        // the later steps can already reach the activity.
        instance = this;
        context = this;
        Utility.setMainActivity(this);

        maxAds = new MAXAds();
        // The framework is given the activity before its own onCreate runs, matching the order the
        // activity itself goes through.
        maxAds.SetActivity(this);
        maxAds.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        maxAds.onStart();
        Utility.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        maxAds.onResume();
        Utility.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause reaches only the ads. Utility hears start, resume, stop and destroy, but not
        // pause.
        maxAds.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        maxAds.onStop();
        Utility.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        maxAds.onDestroy();
        Utility.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        maxAds.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager is consulted only once FacebookLoginHelper has set it.
        // Until then the result goes to the ads alone.
        if (FacebookLoginHelper.callbackManager != null) {
            FacebookLoginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads versionName for this package through the static context and returns "" if the package
     * lookup fails. It requires onCreate to have set context.
     */
    public static String getAppVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showHelpShiftFAQs() {
        Support.showFAQs(instance);
    }

    /**
     * Takes transient audio focus, so the user's own music pauses while a full-screen ad plays.
     */
    public static void PauseUserMusic() {
        ((AudioManager) context.getSystemService(AUDIO_SERVICE))
                .requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Releases the transient focus taken by PauseUserMusic by passing the same listener, which
     * lets the user's music resume.
     */
    public static void ResumeUserMusic() {
        ((AudioManager) context.getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }
}
