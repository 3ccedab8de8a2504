/*
 * Checks the first screens. On a first run, splash leads to the guide, whose start button opens
 * the account screen only once the agreement box is checked. With the guide turned off, splash
 * leads straight to main, which shows its four tabs with home selected.
 */
package com.pelbefen.century;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.pelbefen.century.activity.AccountActivity;
import com.pelbefen.century.activity.GuideActivity;
import com.pelbefen.century.activity.MainActivity;
import com.pelbefen.century.activity.SplashActivity;
import com.pelbefen.century.fragment.HomeFragment;
import com.pelbefen.century.helper.FunctorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstRunShowsTheGuideAndItsStartButtonNeedsTheAgreement() {
        Activity splash = app.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity guide = app.follow(splash, 5000);
        assertTrue(guide instanceof GuideActivity);

        View start = guide.findViewById(R.id.start_open);
        start.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so null means the
        // unchecked click started nothing.
        assertEquals(null, shadowOf(guide).getNextStartedActivity());

        ((CheckBox) guide.findViewById(R.id.check_btn)).setChecked(true);
        // Same button, now with the agreement checked; the started intent must name
        // AccountActivity.
        start.performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheGuideSeenSplashOpensMainWithFourTabs() {
        // Set before launch so the splash screen already sees the guide turned off.
        FunctorHelper.setGuideEnable(false);
        Activity main = app.follow(app.launch(), 5000);
        assertTrue(main instanceof MainActivity);
        for (int id : new int[]{R.id.home_tab, R.id.learn_tab, R.id.found_tab, R.id.mine_tab}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertTrue(main.findViewById(R.id.home_tab).isSelected());
        // HomeFragment is added with its simple class name as its tag.
        assertNotNull(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()));
    }
}
