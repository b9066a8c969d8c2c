package israel14.androidradio.home;

import android.content.Intent;

import israel14.androidradio.AppTest;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.LoadingActivity;

import static org.junit.Assert.assertEquals;

/** Reaches the home screen and its tabs the way the app does: start-up, then the menu. */
abstract class HomeFlow extends AppTest {

    /** Signs in as the account, starts the app and opens the home screen it goes to. */
    protected HomeActivity startApp(String email) {
        signIn(email);
        launch(LoadingActivity.class, null);
        return awaitHome();
    }

    /** Launches the HomeActivity the app starts next. */
    protected HomeActivity awaitHome() {
        Intent next = awaitStarted(5000);
        assertStarted(HomeActivity.class, next);
        return launch(HomeActivity.class, next);
    }

    /** Clicks a menu tab and launches the home screen it starts. */
    protected HomeActivity openTab(HomeActivity home, int tabId) {
        home.findViewById(tabId).performClick();
        Intent next = nextStarted();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        return launch(HomeActivity.class, next);
    }
}
