package com.pellefen.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;

import com.pellefen.BlinkApplication;
import com.pellefen.network.api.BlinkAPI;
import com.pellefen.network.model.VimeoVideo;
import com.pellefen.ui.activities.BaseDrawerActivity;

/**
 * Base for fragments that are hosted by a BaseDrawerActivity, which supplies the toolbar.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * API access object
     */
    protected static BlinkAPI api;
    protected BaseDrawerActivity activity;
    protected static VimeoVideo vimeoApi;
    protected Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host is not a BaseDrawerActivity, attaching fails with a ClassCastException
            // that names the host.
            activity = (BaseDrawerActivity) getActivity();
            BlinkApplication.app();
            api = BlinkApplication.getApi();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BaseActivity.");
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (unbinder != null) {
            // The unbinder is set by subclasses after binding. Unbinding here releases the view
            // references when the view is destroyed.
            unbinder.unbind();
        }
    }

    /**
     * Gets the copy for the toolbar title
     */
    public abstract String getTitle();

    /**
     * Title for the toolbar
     * @param title string resource of the title
     */
    public void setTitle(int title)
    {
        getToolbar().setTitle(title);
    }

    /**
     * Title for the toolbar
     * @param title title text
     */
    public void setTitle(String title)
    {
        getToolbar().setTitle(title);
    }

    /**
     * Gets the toolbar subtitle copy to display
     *
     * @return retrieved string, null if no title is to be displayed
     */
    public abstract String getSubtitle();

    /**
     * Subtitle for the toolbar
     * @param title string resource of the subtitle
     */
    public void setSubTitle(int title) { getToolbar().setSubtitle(title);}
    /**
     * Subtitle for the toolbar
     * @param title subtitle text
     */
    public void setSubTitle(String title) { getToolbar().setSubtitle(title);}

    /**
     * @return true if the current fragment will use the keyboard listener
     */
    public boolean keyboardListener()
    {
        return false;
    }

    /**
     * Convenience getter for app reference from fragment
     */
    public BlinkApplication app()
    {
        // This fails if the fragment is not attached, because getActivity() is null then.
        return (BlinkApplication)getActivity().getApplication();
    }

    /**
     * Convenience intent firing method. Checks that
     * the intent resolves to an activity and then fires it
     * if it does
     *
     * @param intent to check and fire
     */
    public void fireIntent(Intent intent)
    {
        // Without this check, startActivity throws when no app can handle the intent. When nothing
        // resolves, the intent is silently dropped.
        if(intent.resolveActivity(activity.getPackageManager()) != null)
        {
            startActivity(intent);
        }
    }

    /**
     * Fires when the keyboard is shown to implement
     * functionality based on it
     */
    public void onShowKeyboard(int keyboardHeight)
    {
        // nothing happens
    }

    /**
     * Returns a reference to the toolbar in use
     */
    public Toolbar getToolbar()
    {
        // This depends on onAttach having set activity, so it must not be called before the
        // fragment is attached.
        return activity.getToolbar();
    }

    /**
     * Fires when the keyboard is hidden to implement
     * functionality based on it
     */
    public void onHideKeyboard()
    {
        // nothing happens
    }

    /**
     * Fires when the fragment resumes so it can refresh some data
     */
    public void onFragmentResume()
    {
        // nothing happens
    }

    /**
     * Fires when the title edit mode changes
     */
    public void OnTitleEditModeChanged()
    {
    }
}
