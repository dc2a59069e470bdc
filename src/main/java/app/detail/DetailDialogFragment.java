/*
 * Shows a detail fragment inside a non-cancelable dialog: a DetailOverlayFragment stack fills the
 * dialog layout, and the fragment class named by the "lap_fragment" argument is pushed onto it.
 * The dialog window carries the title, so the inner fragment gets a copy of the arguments with its
 * title removed and the no-title flag set. On dismissal a host activity that implements
 * DismissListener is told which fragment class was shown.
 */
package app.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.R;
import app.dialog.BaseDialogFragment;
import app.util.AppLog;
import settings.AppSettings;

public class DetailDialogFragment extends BaseDialogFragment {

    public interface DismissListener {

        void onDismissed(Class fragmentClass);

    }

    /**
     * Logs and returns null when the class can't be instantiated.
     */
    private DetailFragment createFragment(Class fragmentClass) {
        try {
            return (DetailFragment)fragmentClass.newInstance();
        } catch (IllegalAccessException | java.lang.InstantiationException ex) {
            AppLog.error(ex);
        }
        return null;
    }

    /**
     * True when the fragment or any of its ancestor fragments is a DetailDialogFragment; reaching
     * a null parent ends the walk with false.
     */
    public static boolean isDetailDialog(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof DetailDialogFragment) {
            return true;
        }
        return isDetailDialog(fragment.getParentFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on first creation; after recreation the child fragment manager restores the
        // stack and its contents.
        if (savedInstanceState == null) {
            DetailOverlayFragment stack = new DetailOverlayFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.dialog_stack_container, stack, "lap_dialog_stack").commit();
            // Executes the replace now, so the stack is attached before a fragment is pushed onto
            // it.
            getChildFragmentManager().executePendingTransactions();
            if (getArguments() != null) {
                Class fragmentClass = (Class)getArguments().getSerializable("lap_fragment");
                if (fragmentClass != null) {
                    Bundle arguments = new Bundle();
                    arguments.putAll(getArguments());
                    // The dialog window shows the title (see onCreateDialog), so the inner copy
                    // drops "lap_detail_title" and sets the flag that makes DetailFragment hide
                    // its own title view.
                    arguments.putBoolean("lap_should_not_have_detail_title", true);
                    arguments.remove("lap_detail_title");
                    DetailFragment fragment = createFragment(fragmentClass);
                    fragment.setArguments(arguments);
                    stack.push(fragment, null, false);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getArguments() != null) {
            AppSettings appSettings = AppSettings.get(getContext());
            String detailTitle = appSettings.getAppName();
            // Uses the app name when the arguments hold no "lap_detail_title".
            dialog.setTitle(getArguments().getString("lap_detail_title", detailTitle));
        }
        // Not cancelable, so back presses and outside touches don't close the dialog; the soft
        // input flags keep the keyboard hidden at first and pan the window when it appears.
        setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    public void setDialogTitle(String title) {
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        FragmentActivity parent = getActivity();
        if (parent instanceof DismissListener) {
            Class klass = null;
            if (getArguments() != null) {
                klass = (Class)getArguments().getSerializable("lap_fragment");
            }
            ((DismissListener)parent).onDismissed(klass);
        }
    }

}
