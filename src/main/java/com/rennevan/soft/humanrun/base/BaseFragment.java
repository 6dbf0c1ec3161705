/*
 * Base fragment that requires its host to be both a BaseFragmentActivity and a
 * BackHandledInterface, failing with ClassCastException otherwise. It inflates the layout from
 * getLayoutId once and reuses that root view when the view is recreated, dropping it and the host
 * only in onDestroy. Each onStart reports this fragment to the host as the selected one.
 */
package com.rennevan.soft.humanrun.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{

    protected BackHandledInterface backHandler;
    private boolean created = false;
    private BaseFragmentActivity hostActivity;
    private ViewGroup rootView;

    protected abstract boolean shouldLoad();

    /**
     * Returns 0 here; subclasses must override it, since onCreateView inflates whatever id this
     * gives.
     */
    public int getLayoutId() {
        return 0;
    }

    public BaseFragmentActivity getHostActivity() {
        return hostActivity;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (BaseFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = (BackHandledInterface) getActivity();
        }
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only when rootView is null keeps one view tree for the whole life of this
        // instance, until onDestroy clears it.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hostActivity = null;
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((ViewGroup) getView()).removeView(rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        backHandler.setSelectedFragment(this);
    }

}
