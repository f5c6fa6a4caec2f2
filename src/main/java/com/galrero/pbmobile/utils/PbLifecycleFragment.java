/*
 * Forwards its host activity's resume and stop to a single listener. A fragment's onResume and
 * onStop follow the activity's, so adding this fragment is enough to observe them.
 */
package com.galrero.pbmobile.utils;

import android.app.Fragment;

/**
 * 无界面的Fragment，加到Activity上后把Activity的 resume/stop 转给监听者
 */
public class PbLifecycleFragment extends Fragment {

    private PbInterfaceActivityLifeChanged activityLifeChangedListener;

    public void setActivityLifeChangedListener(PbInterfaceActivityLifeChanged listener) {
        activityLifeChangedListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The call is skipped while no listener is set or the fragment is detached, since the
        // callback is handed the activity.
        if (activityLifeChangedListener != null && getActivity() != null) {
            activityLifeChangedListener.onActivityResume(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activityLifeChangedListener != null && getActivity() != null) {
            activityLifeChangedListener.onActivityStop(getActivity());
        }
    }
}
