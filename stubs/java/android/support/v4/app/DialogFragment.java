// Stands in for the Android support library (android.support.v4.app.DialogFragment): shows its view in a framework Dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog mDialog;
    private boolean mDismissed;

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Builds the Dialog with no theme. The support library passes getTheme(), so setStyle takes
     * effect there.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    View performCreateView(ViewGroup container) {
        mDialog = onCreateDialog(null);
        mDialog.setOnDismissListener(this);
        View view = super.performCreateView(null);
        if (view != null) {
            mDialog.setContentView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDismissed = true;
        mDialog.dismiss();
        mDialog = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }
}
