/*
 * Lets a fragment tell its host which fragment is currently selected.
 */
package com.rennevan.soft.humanrun.base;

public interface BackHandledInterface
{
    public void setSelectedFragment(BaseFragment selectedFragment);
}
