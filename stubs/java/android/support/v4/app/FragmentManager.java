// Stands in for the Android support library (android.support.v4.app.FragmentManager): adds, replaces and removes fragments and moves them through the host's lifecycle.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager implements LayoutInflater.Factory2 {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity mActivity;
    private final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    int mCurState = Fragment.INITIALIZING;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = this::executePendingTransactions;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    FragmentActivity host() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void enqueue(Runnable action) {
        mPending.add(action);
        if (mPending.size() == 1) {
            mHandler.post(mExecCommit);
        }
    }

    public boolean executePendingTransactions() {
        mHandler.removeCallbacks(mExecCommit);
        boolean didSomething = false;
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
            didSomething = true;
        }
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mChildFragmentManager != null) {
                didSomething |= f.mChildFragmentManager.executePendingTransactions();
            }
        }
        return didSomething;
    }

    /**
     * Only added fragments are searched, here and in findFragmentByTag, whereas the library also
     * looks through active fragments that are not added, such as those removed by a transaction
     * still on the back stack.
     */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; tag != null && i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    public void popBackStack() {
        enqueue(this::popLast);
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        return popLast();
    }

    private boolean popLast() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        mBackStack.remove(mBackStack.size() - 1).reverse();
        return true;
    }

    void addFragment(Fragment f) {
        if (!mAdded.contains(f)) {
            mAdded.add(f);
        }
        f.mAdded = true;
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        // Removal always takes the fragment down to INITIALIZING, even when the removing
        // transaction is on the back stack, whereas the library stops such a fragment at CREATED
        // so that a pop can bring it back without a new onCreate.
        moveToState(f, Fragment.INITIALIZING);
        f.mAdded = false;
    }

    void dispatch(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onLowMemory();
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchLowMemory();
            }
        }
    }

    private ViewGroup findContainer(int id) {
        View container = mParent != null ? (mParent.mView != null ? mParent.mView.findViewById(id) : null) : host().findViewById(id);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(id) + " for fragment " + mParent);
        }
        return (ViewGroup) container;
    }

    void moveToState(Fragment f, int newState) {
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = host();
                    f.mParentFragment = mParent;
                    f.mFragmentManager = this;
                    f.onAttach((Context) f.mHost);
                    f.mState = Fragment.CREATED;
                    // The saved state given to onCreate and onActivityCreated is always null here,
                    // whereas the library passes the saved bundle after recreation.
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    if (f.mView == null && !f.mFromLayout) {
                        ViewGroup container = f.mContainerId != 0 ? findContainer(f.mContainerId) : null;
                        View view = f.performCreateView(container);
                        if (view != null && container != null) {
                            container.addView(view);
                        }
                    }
                    f.mState = Fragment.ACTIVITY_CREATED;
                    f.onActivityCreated(null);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.mState = Fragment.STARTED;
                    f.onStart();
                    break;
                default:
                    f.mState = Fragment.RESUMED;
                    f.onResume();
                    break;
            }
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatch(f.mState);
            }
        }
        while (f.mState > newState) {
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatch(f.mState - 1);
            }
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    f.mParentFragment = null;
                    f.mChildFragmentManager = null;
                    break;
            }
            f.mState--;
        }
    }

    /**
     * Inflates &lt;fragment class|android:name=... android:id=...&gt; tags that name a support fragment; a fragment
     * of the same id whose view was destroyed is given a new view.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return null;
        }
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = attrs.getAttributeValue(ANDROID_NS, "name");
        }
        // A layout fragment with no android:id is accepted and is never looked up by tag, whereas
        // the library throws when no id, tag or parent id is given.
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
        Fragment f = id != 0 ? findFragmentById(id) : null;
        if (f == null || !f.mFromLayout || f.mView != null) {
            try {
                Class<?> cls = context.getClassLoader().loadClass(className);
                if (!Fragment.class.isAssignableFrom(cls)) {
                    return null;
                }
                f = (Fragment) cls.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to instantiate fragment " + className, e);
            }
            f.mFragmentId = id;
            f.mTag = attrs.getAttributeValue(ANDROID_NS, "tag");
            f.mFromLayout = true;
            f.mAdded = true;
            mAdded.add(f);
            moveToState(f, Fragment.CREATED);
        }
        View view = f.performCreateView(parent instanceof ViewGroup ? (ViewGroup) parent : null);
        if (view == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        if (id != 0) {
            view.setId(id);
        }
        moveToState(f, mCurState);
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}
