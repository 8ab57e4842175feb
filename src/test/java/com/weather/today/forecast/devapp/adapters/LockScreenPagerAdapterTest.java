/*
 * Tests the lock-screen page from LockScreenPagerAdapter inside a started ServiceLockScreen. The
 * first test lays out the page's UnlockBar at 400 by 64 and sends it synthetic touch slides,
 * counting the callbacks on PageChangeCallback. The second taps the settings button and reads the
 * window type of the dialog it opens. Each test unregisters the time tick and destroys the page at
 * the end, so nothing leaks into the next test.
 */
package com.weather.today.forecast.devapp.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.NotificationPermissionChecker;
import com.weather.today.forecast.devapp.service.ServiceLockScreen;
import com.weather.today.forecast.devapp.weather.customview.UnlockBar;
import com.weather.today.forecast.devapp.weather.indicator.PageChangeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPagerAdapterTest {
    /**
     * One-element arrays let the anonymous callback update counts that the test method then reads.
     */
    private final int[] touches = new int[1];
    private final int[] unlocks = new int[1];

    /**
     * Each slide is a down at x 10, a move to toX and an up at toX, all at y 30 inside the bar's
     * 64-pixel height.
     */
    private void slide(UnlockBar bar, float toX) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 30, 0));
    }

    @Test
    public void slidingTheBarToTheEndUnlocksAndAShortSlideDoesNot() {
        Service service = Robolectric.setupService(ServiceLockScreen.class);
        ViewPager pager = new ViewPager(service);
        LockScreenPagerAdapter adapter = new LockScreenPagerAdapter(service, null, null, (v, checked) -> { }, null,
                new PageChangeCallback() {
                    @Override
                    public void onContentTouch() {
                    }

                    @Override
                    public void onUnlockTouch() {
                        touches[0]++;
                    }

                    @Override
                    public void onUnlock() {
                        unlocks[0]++;
                    }
                }, null, pager);
        View page = (View) adapter.instantiateItem(pager, 0);
        UnlockBar bar = page.findViewById(R.id.iv_unlock);
        // Exact measure specs give the bar a width of 400, which a slide's end point is compared
        // against.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 64);

        // Ending at 200, half the bar's width, is not enough to unlock.
        slide(bar, 200);
        assertEquals(0, unlocks[0]);
        // Ending at 420, past the bar's right edge, unlocks exactly once.
        slide(bar, 420);
        assertEquals(1, unlocks[0]);
        // onUnlockTouch fired for all six events, three per slide over two slides.
        assertEquals(6, touches[0]);

        adapter.unregisterTimeTick();
        adapter.destroyItem(pager, 0, page);
    }

    @Test
    public void theSettingsButtonOpensItsDialogInTheOverlayWindowTypeThatAndroidOAllows() {
        Service service = Robolectric.setupService(ServiceLockScreen.class);
        ViewPager pager = new ViewPager(service);
        LockScreenPagerAdapter adapter = new LockScreenPagerAdapter(service, null, null, (v, checked) -> { }, null,
                null, new NotificationPermissionChecker(service), pager);
        View page = (View) adapter.instantiateItem(pager, 0);

        // The callback argument is null here, and the permission checker is real because the
        // settings button uses it.
        page.findViewById(R.id.iv_setting_lock).performClick();
        // A dialog shown from a service needs an overlay window, and TYPE_APPLICATION_OVERLAY is
        // the type Android O and later permits for it.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ShadowDialog.getLatestDialog().getWindow().getAttributes().type);

        adapter.unregisterTimeTick();
        adapter.destroyItem(pager, 0, page);
    }
}
