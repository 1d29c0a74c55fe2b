// Stand-in for Facebook App Events (an analytics service that needs Facebook's app id): the
// standard event and parameter names.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "fb_mobile_achievement_unlocked";
    public static final String EVENT_PARAM_DESCRIPTION = "fb_description";
}
