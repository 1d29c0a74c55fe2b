/*
 * Holds the fixed English message pools that PushNotification draws from, one random entry per
 * scheduled reminder: the weekend pool for Saturday and Sunday, the weekday pool for the other
 * days. The arrays are public, static and mutable and are read by index at scheduling time, so a
 * pool must never be empty or Random.nextInt would throw.
 */
package org.cocos2dx.cpp;

/**
 * Holds only static data and has no behaviour of its own.
 */
public class ContentNotification {
    /**
     * Weekend pool: setupAllNotifications picks one entry by random index for each Saturday and
     * Sunday and schedules it weekly at 17:30. The text is fixed into the alarm at setup time, not
     * chosen when the alarm fires.
     */
    public static String strWeekend[] = {"Have you checked your ranking today?",
            "Hey, let's get to the top of the leaderboard!",
	};

    /**
     * Used twice on each weekday, at 9:30 and at 21:30. Entries are shown as-is.
     */
    public static String strWeekDay[] = {"Let's exercise your brain!",
            "How do you feel today?",
            "It's healthy for your brain if you play puzzle",
            "95% of players said they have better memory when they get 5000 point in our game.",
            "Play with us now and you will be on the way to be smarter.",
            "Let us help you to have an energetic day.",
            "How much gym you did with your brain today?",
            "It’s not only a game. It’s a sport for your brain.",
            "The boredom is a waste of your life. Let’s play with us.",
            "It's a robust moment of your daily routine.",
            "Having a spare moment? Don't waste it, million players are playing this game now.",
            "Million players are playing with us right now. Will you?",
            "Our game was proven that we can increase players' IQ.",
            "Play with us and make your hard day easier.",

            "Tips: Score 5 rows or columns at once to have big bonus.",
            "Tips: Always keep enough space for the 3x3 blocks.",

            "Hints: Score 5 rows or columns at once to have big bonus.",
            "Hints: Always keep enough space for the 3x3 blocks.",

            "Scientific proof: Play 5 games before sleeping can help you have a deeper sleep.",
            "Scientific proof: Play 5 games after waking up can giving you more energy for a morning.",

            "Memory loss is avoidable. Play with us everyday will increase your memory",
            "Your IQ can be improved by playing us everyday.",
            "Eye-catching color of the tiles in our game help you spend your spare time with fun",
            "Morning exercise is good for your health. Playing puzzle in the morning will give you an energetic day.",


            "Puzzle helps brain to produce dopamine, which create positive mood, better concentration, improved memory, and good motor skills.",
            "While puzzles stimulate the brain, they also relax it. Studies show that just looking at a puzzle and pondering possible solutions actually helps the mind stay calm. Play with us now.",

            "Tips of day: Left-brain thinks logically and follows sequence while the right brain is creative, intuitive and emotional. When you try to put together a jigsaw puzzle, you harness both the brainpowers.",
            "This is the best puzzle for all ages. Try not to be addicted to it."
	};
}
