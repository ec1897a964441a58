/*
 * Fragment base class holding the navigation stack that currently shows it.
 */
package com.welvitra.common.DQView;

import android.app.Fragment;

public abstract class DQFgm extends Fragment {
    public DQNavigationView mNavigationView;
}
