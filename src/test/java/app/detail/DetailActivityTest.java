/*
 * Tests DetailActivity's hosting of a DetailRequest and DetailOverlayFragment's stack of details,
 * both inside a PageActivity. A fixed anonymous request supplies the activity, fragment class,
 * key, title and one argument. BaseActivity.createIntent turns it into the launch intent, and
 * probe() finds the single hosted fragment. The tests check that the key and arguments arrive,
 * that a request without a fragment class finishes the activity, and that the stack's push, pop,
 * back handling and titles hold, including after the activity is recreated.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testutil.AppEnv.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** DetailActivity hosts a DetailRequest's fragment; DetailOverlayFragment stacks details. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * A concrete, public static detail fragment, so the fragment manager can create it again by
     * reflection when the activity is recreated.
     */
    public static class ProbeFragment extends DetailFragment {
    }

    /**
     * A request with fixed values, so the hosted fragment can be checked for key "#1/2", title
     * "Probe" and the argument extra "x". Passing null as the class gives a request without a
     * fragment class.
     */
    private static DetailRequest request(Class fragmentClass) {
        return new DetailRequest() {
            public Class getActivityClass() {
                return PageActivity.class;
            }

            public Class getFragmentClass() {
                return fragmentClass;
            }

            public String getKey() {
                return "#1/2";
            }

            public String getTitle() {
                return "Probe";
            }

            public void addArguments(Bundle arguments) {
                arguments.putString("extra", "x");
            }
        };
    }

    /**
     * Returns the only ProbeFragment in the activity and fails if there are two, for example a
     * restored one plus a newly added one after recreation. Returns null if none is hosted.
     */
    private static ProbeFragment probe(PageActivity activity) {
        ProbeFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProbeFragment) {
                assertNull("one detail fragment", found);
                found = (ProbeFragment) f;
            }
        }
        return found;
    }

    @Test
    public void hostsRequestFragmentAndKeepsItAcrossRecreation() {
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class,
                BaseActivity.createIntent(app(), request(ProbeFragment.class), PageActivity.class)).setup();
        ProbeFragment first = probe(controller.get());
        assertEquals("#1/2", first.getDetailKey());
        assertEquals("x", first.getArguments().getString("extra"));
        assertEquals("Probe", controller.get().getSupportActionBar().getTitle().toString());

        // After recreation a different instance holds the same key, so the detail is restored from
        // saved state and not taken from the old object; probe() also proves it was not added
        // twice.
        controller.recreate();
        ProbeFragment again = probe(controller.get());
        assertNotSame(first, again);
        assertEquals("#1/2", again.getDetailKey());
    }

    @Test
    public void finishesWithoutFragmentClass() {
        // createIntent is given a request without a fragment class; the activity is expected to
        // finish during setup.
        PageActivity activity = Robolectric.buildActivity(PageActivity.class,
                BaseActivity.createIntent(app(), request(null), null)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayPushesPopsAndRestores() {
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class,
                BaseActivity.createIntent(app(), request(ProbeFragment.class), null)).setup();
        DetailOverlayFragment stack = new DetailOverlayFragment();
        // Adds the stack to the activity's content view under the tag "stack", so it can be looked
        // up again after recreation. commitNow makes it attached before the first push.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, stack, "stack").commitNow();
        ProbeFragment a = new ProbeFragment();
        ProbeFragment b = new ProbeFragment();
        ProbeFragment c = new ProbeFragment();
        stack.push(a, "A", false);
        stack.push(b, "B", false);
        stack.push(c, "C", false);
        assertSame(c, stack.currentFragment());
        // Back pops C and reports that it was handled; the title set when B was pushed is shown
        // again.
        assertTrue(stack.handleBackPressed());
        assertSame(b, stack.currentFragment());
        assertEquals("B", controller.get().getSupportActionBar().getTitle().toString());
        stack.push(c = new ProbeFragment(), "C", false);
        // popToRoot drops both B and the new C at once and leaves A as the root. At the root
        // nothing can be popped, and back is left to the activity by returning false.
        stack.popToRoot(false);
        assertSame(a, stack.currentFragment());
        assertFalse(stack.canPop());
        assertFalse(stack.handleBackPressed());

        stack.push(new ProbeFragment(), "D", false);
        // After recreation the stack must be found again by tag. It still holds A under D, with
        // the top fragment visible; one pop brings it back to the root.
        controller.recreate();
        DetailOverlayFragment restored = (DetailOverlayFragment) controller.get().getSupportFragmentManager().findFragmentByTag("stack");
        assertTrue(restored.canPop());
        assertTrue(restored.currentFragment().isVisible());
        restored.pop(false);
        assertFalse(restored.canPop());
    }
}
