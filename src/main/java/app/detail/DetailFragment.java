/*
 * Base for detail screens. It inflates a layout with an optional title, a floating action button
 * and a container that gets a generated id, and subclasses place child fragments into that
 * container through showDetail. onCreate reads key, title and the no-title flag from the arguments
 * set by DetailActivity or DetailDialogFragment, before onCreateView uses them. Colors come from
 * the server config and the dark mode setting; they are applied when the view is built and again
 * on each config-changed event, whose listener is registered in onAttach and removed in onDetach.
 * In a narrow layout the title and button are hidden.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.R;
import app.util.ColorMath;
import app.util.AppEvent;
import app.config.AppConfig;
import app.ui.BaseFragment;
import app.util.ScreenUtil;
import settings.AppSettings;

public abstract class DetailFragment extends BaseFragment {

    /**
     * Generated view id given to the layout's container. It is restored from saved state, so child
     * fragments placed by showDetail find their container again after recreation.
     */
    private int containerId;

    private String detailKey;

    private String detailTitle;

    /**
     * Set from "lap_should_not_have_detail_title", as DetailDialogFragment does; when true, the
     * title view is hidden.
     */
    private boolean noDetailTitle;

    private TextView titleView;

    /**
     * Taken from a DetailHost activity and false for any other host; narrow layouts hide the title
     * and the button.
     */
    private boolean isWideLayout;

    private FloatingActionButton fab;

    private View dividerView;

    private AppEvent.EventListener configListener;

    /**
     * Remembered so that a button created later in onCreateView starts in the requested state.
     */
    private boolean fabEnabled;

    /**
     * Finishes only when hosted directly by a DetailActivity; in any other host, such as a dialog,
     * nothing happens.
     */
    protected final void finishDetailActivity() {
        if (getActivity() instanceof DetailActivity) {
            getActivity().finish();
        }
    }

    protected int getContainerId() {
        return containerId;
    }

    protected String getDetailKey() {
        return detailKey;
    }

    protected int getFabImageResource() {
        return 0;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    protected final boolean isWideLayout() {
        return isWideLayout;
    }

    protected void onConfigChanged() {
        applyColors();
    }

    protected void onFabClicked() {
    }

    /**
     * Replaces whatever is in this fragment's container with the given child, without a tag or
     * back stack entry.
     */
    protected void showDetail(BaseFragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    protected void showDetailWithTag(BaseFragment fragment, String tag) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        transaction.commit();
    }

    protected final void setFabEnabled(boolean enabled) {
        this.fabEnabled = enabled;
        if (fab != null) {
            fab.setEnabled(enabled);
        }
    }

    /**
     * The button gets the base start color as its tint and the alternate foreground for its icon.
     * The title color comes from ColorMath.blend of base foreground, alternate foreground and
     * content background. dividerView is the layout's root, so the content background fills the
     * whole layout.
     */
    private void applyColors() {
        AppSettings appSettings = AppSettings.get(getContext());
        AppConfig config = appSettings.getServer().getConfig();
        boolean isDarkMode = appSettings.isDarkMode();
        int backgroundColor = config.getBaseStartColor(isDarkMode);
        int foregroundColor = config.getAlternateForegroundColor(isDarkMode);
        ColorStateList colorState = ColorStateList.valueOf(backgroundColor);
        if (fab != null) {
            if (isWideLayout) {
                fab.setBackgroundTintList(colorState);
                fab.getDrawable().setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            else {
                fab.setVisibility(View.GONE);
            }
        }
        backgroundColor = config.getContentBackgroundColor(isDarkMode);
        if (titleView != null) {
            if (isWideLayout) {
                int titleColor = ColorMath.blend(config.getBaseForegroundColor(isDarkMode), foregroundColor, backgroundColor);
                titleView.setTextColor(titleColor);
            }
            else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (dividerView != null) {
            dividerView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Once hasNoDetailTitle is true, the view is hidden and the reference dropped, so later calls
     * from setDetailTitle or applyColors skip it.
     */
    private void updateTitle() {
        if (titleView != null) {
            if (hasNoDetailTitle()) {
                titleView.setVisibility(View.GONE);
                titleView = null;
            }
            else {
                if (getArguments() != null) {
                    titleView.setText(detailTitle);
                }
            }
        }
    }

    public void setDetailTitle(String title) {
        detailTitle = title;
        updateTitle();
    }

    protected boolean hasNoDetailTitle() {
        return noDetailTitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // isWideLayout is read both here and in onAttach.
        if (getActivity() instanceof DetailHost) {
            isWideLayout = ((DetailHost)getActivity()).isWideLayout();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof DetailHost) {
            isWideLayout = ((DetailHost)getActivity()).isWideLayout();
        }
        // Registered once per attachment; onDetach unregisters and clears it, so a later attach
        // registers again.
        if (configListener == null) {
            configListener = AppEvent.CONFIG_CHANGED.register(context, new AppEvent.EventListener() {
                @Override
                public void onEvent(Intent event) {
                    onConfigChanged();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detailKey = getArguments().getString("lap_detail_key_key", null);
            detailTitle = getArguments().getString("lap_detail_title");
            noDetailTitle = getArguments().getBoolean("lap_should_not_have_detail_title");
        }
        // A fresh id on first creation; after recreation the saved id keeps child fragments
        // matched to the container.
        if (savedInstanceState  == null) {
            containerId = ScreenUtil.generateViewId("detail container");
        }
        else {
            containerId = savedInstanceState.getInt(CONTAINER_ID_STATE_KEY, containerId);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_fragment, container, false);
        dividerView = view;
        titleView = view.findViewById(R.id.detail_title);
        updateTitle();
        View containerView = view.findViewById(R.id.detail_container);
        // The container takes the generated id, so showDetail and showDetailWithTag replace into
        // this view.
        containerView.setId(containerId);

        // The button is set up only when a subclass returns a positive image resource; the default
        // 0 leaves it as the layout defines it.
        if (getFabImageResource() > 0) {
            fab = view.findViewById(R.id.fab);
            if (fab != null) {
                fab.setVisibility(View.VISIBLE);
                fab.setEnabled(fabEnabled);
                fab.setImageResource(getFabImageResource());
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFabClicked();
                    }
                });
            }
        }
        applyColors();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppEvent.unregister(getContext(), configListener);
        configListener = null;
    }

    private static final String CONTAINER_ID_STATE_KEY = "CONTAINER_ID_STATE_KEY";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONTAINER_ID_STATE_KEY, containerId);
    }

}
