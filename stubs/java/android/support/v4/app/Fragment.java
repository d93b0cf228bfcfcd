// Stands in for the Android support library (android.support.v4.app.Fragment): a self-contained fragment hosted by FragmentActivity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    Fragment mParentFragment;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    int mFragmentId;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mFromLayout;
    boolean mRetainInstance;
    boolean mHasMenu;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    private FragmentActivity requireHost() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mHost;
    }

    public final Resources getResources() {
        return requireHost().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    /**
     * Stores the bundle at any time. The support library throws IllegalStateException once the
     * fragment is added and its state is saved.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isResumed() {
        return mState >= RESUMED;
    }

    public View getView() {
        return mView;
    }

    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mFragmentId;
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mCurState = mState;
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public void setRetainInstance(boolean retain) {
        mRetainInstance = retain;
    }

    /**
     * Only records the flag. The support library also asks the host to rebuild its options menu
     * when an added, visible fragment changes it.
     */
    public void setHasOptionsMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
    }

    /** An inflater whose &lt;fragment&gt; tags become children of this fragment. */
    public LayoutInflater getLayoutInflater() {
        LayoutInflater inflater = requireHost().getLayoutInflater().cloneInContext(mHost);
        inflater.setFactory2(getChildFragmentManager());
        return inflater;
    }

    public void startActivity(Intent intent) {
        requireHost().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireHost().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireHost().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    /** Creates the view through onCreateView; the manager puts it into its container. */
    View performCreateView(ViewGroup container) {
        // Passes a null saved state to onCreateView and onViewCreated, so saved view state never
        // reaches them, unlike the support library on recreation.
        mView = onCreateView(getLayoutInflater(), container, null);
        if (mView != null) {
            onViewCreated(mView, null);
        }
        return mView;
    }

    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mFragmentId != 0 ? " id=0x" + Integer.toHexString(mFragmentId) : "")
                + (mTag != null ? " " + mTag : "") + "}";
    }
}
