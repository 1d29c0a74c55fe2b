package sonar.systems.frameworks.BaseClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the ad frameworks. The activity hands it itself and each of its lifecycle calls.
 */
public class Framework {
    /**
     * Every hook here does nothing, so a subclass overrides only the calls it needs.
     */
    public void SetActivity(Activity mainActivity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
