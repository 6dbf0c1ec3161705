package com.rennevan.soft.humanrun.base;

/**
 * Base of the screens that host BaseFragments: it keeps the fragment in front.
 */
public abstract class BaseFragmentActivity extends BaseActivity implements BackHandledInterface {

    protected BaseFragment selectedFragment;

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }
}
