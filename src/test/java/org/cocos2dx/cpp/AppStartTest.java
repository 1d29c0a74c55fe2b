/*
 * Checks the start-up wiring: the manifest's application class is registered as the app context
 * and initializes the purchase tracker in production mode, and the launched activity registers
 * itself as both the app's instance and Utility's main activity. It then checks that the ad
 * framework got that activity, because a shown banner is attached to the activity's content view.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.selnovel.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Logs;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsTheApplicationAndActivityFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExtendApplication);
        assertSame(RuntimeEnvironment.getApplication(), ExtendApplication.getAppContext());
        // The Logs helper collects the messages logged under the given tag.
        assertTrue(Logs.messages("AdjustPurchase").contains("init production INFO"));

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, Utility.getMainActivity());

        // The ad framework got this activity: its banner goes into the activity's content.
        AppActivity.maxAds.InitBanner("banner");
        AppActivity.maxAds.ShowBanner();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added as the last child of the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
    }
}
