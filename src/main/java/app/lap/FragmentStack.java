/*
 * Manages a navigation stack of child fragments inside one generated container id. Pushing hides
 * the top fragment and adds the new one. Popping shows the one below and removes the top. Each
 * change is applied at once with executePendingTransactions, and the listener is then told the new
 * size, top title and this fragment's tag. The stack of entries and the container id are saved to
 * and restored from the instance state bundle. After view creation, only the top fragment is made
 * visible.
 */
package app.lap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.R;
import app.ui.BaseFragment;
import app.detail.DetailFragment;
import app.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

/**
 * Keeps its own stack of child fragments in one container and reports changes to the hosting
 * activity. The stack holds tags and titles, not fragments; each fragment is looked up again by
 * tag through getChildFragmentManager(), so an entry whose fragment is gone gives null.
 */
public abstract class FragmentStack extends BaseFragment {

    /**
     * Serializable so the whole stack can be stored with putSerializable. The title can change
     * because push copies the hidden fragment's current detail title into it.
     */
    private static class StackEntry implements Serializable {
        private final String tag;
        private String title;

        StackEntry(String tag, String title) {
            this.tag = tag;
            this.title = title;
        }

        void setTitle(String title) {
            this.title = title;
        }
    }

    public enum PopMode {
        SHOULD_POP_ALONE,
        MAY_POP_DEPENDENCIES
    }

    public interface StackListener {
        void onStackChanged(int stackSize, String currentTitle, String tag);

        void onPopRequested(@NonNull PopMode popMode, String tag);
    }

    /**
     * Generated once per new instance and restored afterwards, so restored child fragments find a
     * container with the same id.
     */
    private int containerId;
    private final Stack backStack = new Stack();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (savedState == null) {
            containerId = ScreenUtil.generateViewId("detail container");
        } else {
            containerId = savedState.getInt(CONTAINER_ID_STATE_KEY, containerId);
        }

        // The saved Stack is iterated from bottom to top, so pushing each entry in turn rebuilds
        // the original order.
        if (savedState != null) {
            backStack.clear();

            Serializable array = savedState.getSerializable(STACK_KEY);

            if (array instanceof Collection) {
                for (Object o : (Collection) array) {
                    backStack.push((StackEntry) o);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stack, container, false);

        View containerView = view.findViewById(R.id.stack_container);
        // The layout's container takes the generated id, letting each stack instance add children
        // to its own container.
        containerView.setId(containerId);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putSerializable(STACK_KEY, backStack);
        state.putInt(CONTAINER_ID_STATE_KEY, containerId);
    }

    // The hosting activity receives stack events if it implements the listener.
    private StackListener getListener() {
        FragmentActivity activity = getActivity();
        if (null == activity) return null;

        if (activity instanceof StackListener) {
            return (StackListener) activity;
        }

        return null;
    }

    private void notifyPopRequested(@NonNull PopMode popMode) {
        StackListener listener = getListener();
        if (null == listener) return;

        listener.onPopRequested(popMode, getTag());
    }

    private void notifyStackChanged() {
        StackListener listener = getListener();
        if (null == listener) return;

        String lastTitle = backStack.size() > 0 ? ((StackEntry) backStack.peek()).title : null;
        listener.onStackChanged(backStack.size(), lastTitle, getTag());
    }

    /**
     * The root entry is never popped: a stack of 1 or 0 entries reports false.
     */
    public boolean canPop() {
        return backStack.size() > 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After view recreation, every stacked fragment is hidden and then only the top one is
        // shown. With one entry nothing is hidden.
        if (backStack.size() > 1) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Object o : backStack) {
                StackEntry stackEntry = (StackEntry) o;
                BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(stackEntry.tag);
                if (null != fragment) {
                    transaction.hide(fragment);
                }
            }
            BaseFragment lastFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(((StackEntry) backStack.peek()).tag);
            if (null != lastFragment) {
                transaction.show(lastFragment);
            }
            transaction.commit();
        }
    }

    public BaseFragment currentFragment() {
        if (backStack.size() == 0) return null;
        StackEntry stackEntry = (StackEntry) backStack.peek();
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(stackEntry.tag);
    }

    private static final String STACK_KEY = "STACK_KEY";
    private static final String CONTAINER_ID_STATE_KEY = "CONTAINER_ID_STATE_KEY";


    public void pop(boolean animated) {
        popWithMode(animated, PopMode.MAY_POP_DEPENDENCIES);
    }

    public void popWithMode(boolean animated, @NonNull PopMode popMode) {
        if (!canPop()) return;

        // The entry is removed before notifying, so listeners see the new state. Example: 3
        // entries become 2, and the title reported is the new top's.
        StackEntry lastEntry = (StackEntry) backStack.pop();

        notifyStackChanged();
        notifyPopRequested(popMode);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The new top is shown and the old one removed in one transaction, applied at once so
        // currentFragment is already correct on return.
        transaction.show(getChildFragmentManager().findFragmentByTag(((StackEntry) backStack.peek()).tag));
        transaction.remove(getChildFragmentManager().findFragmentByTag(lastEntry.tag));
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        }
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    // Removes every entry between the root and the top, then pops the top one.
    public void popToRoot(boolean animated) {
        List removals = new ArrayList();
        // Collects indices 1 to size-2. Example: size 4 removes entries 1 and 2, and then pop
        // removes 3, leaving only the root. Size 2 removes none here.
        for (int i = 1, l = backStack.size() - 1; i < l; ++i) {
            removals.add(backStack.get(i));
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Object removal : removals) {
            StackEntry stackEntry = (StackEntry) removal;
            transaction.remove(getChildFragmentManager().findFragmentByTag(stackEntry.tag));
        }
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        // The entries leave the stack only after their fragments are removed.
        backStack.removeAll(removals);

        pop(animated);
    }

    /**
     * The most entries the stack holds; a push beyond it is refused.
     */
    public int getMaxDepth() {
        return Integer.MAX_VALUE;
    }

    public void push(@NonNull BaseFragment fragment, String detailTitle, boolean animated) {
        // The default limit is Integer.MAX_VALUE, so only a subclass override refuses pushes.
        if (backStack.size() >= getMaxDepth()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        int backStackSize = backStack.size();
        if (backStackSize > 0) {
            StackEntry stackEntry = (StackEntry) backStack.peek();
            Fragment oldFragment = getChildFragmentManager().findFragmentByTag(stackEntry.tag);
            transaction.hide(oldFragment);

            // The hidden fragment's current detail title is saved into its entry. When this page
            // is popped back to, the listener then reports that title.
            if (oldFragment instanceof DetailFragment) {
                String fragmentTitle = ((DetailFragment) oldFragment).getDetailTitle();
                if (fragmentTitle != null) {
                    stackEntry.setTitle(fragmentTitle);
                }
            }
        }

        // The tag is built from the fragment's hashCode. The entry later finds the fragment again
        // through this tag.
        String stackFragmentTag = "LAPSTACK_" + fragment.hashCode();

        transaction.add(containerId, fragment, stackFragmentTag);
        if (animated) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();

        // The entry is pushed only after the transaction is applied, so the notification reports
        // the new top.
        backStack.push(new StackEntry(stackFragmentTag, detailTitle));

        notifyStackChanged();
    }
}
