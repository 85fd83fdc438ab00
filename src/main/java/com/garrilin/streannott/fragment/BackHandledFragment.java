/*
 * Fragment subclass with no behavior of its own, only an empty nested interface.
 */
package com.garrilin.streannott.fragment;

import androidx.fragment.app.Fragment;

public class BackHandledFragment extends Fragment {

    public interface BackHandlerInterface {
    }
}
