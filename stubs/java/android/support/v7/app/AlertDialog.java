// Stands in for the Android support library (android.support.v7.app.AlertDialog), built on the framework AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

/**
 * A framework AlertDialog, set up by the framework builder's own parameters, so that it is a {@link android.app.Dialog}
 * (onCreateDialog returns it) and shows exactly as android.app.AlertDialog does.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /**
     * Every setter forwards to a framework builder, so the dialog has framework styling. The
     * library's builder keeps its own parameters and applies an AppCompat alert-dialog theme and
     * layout.
     */
    public static class Builder {
        private final android.app.AlertDialog.Builder mBuilder;
        private boolean mCancelable = true;
        private OnCancelListener mOnCancelListener;

        public Builder(Context context) {
            mBuilder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            mBuilder.setTitle(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            mBuilder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setIcon(int iconId) {
            mBuilder.setIcon(iconId);
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            mBuilder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mBuilder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            mBuilder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mBuilder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            mBuilder.setNeutralButton(textId, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            mBuilder.setNeutralButton(text, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            mBuilder.setItems(itemsId, listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            mBuilder.setItems(items, listener);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            mBuilder.setAdapter(adapter, listener);
            return this;
        }

        public Builder setView(View view) {
            mBuilder.setView(view);
            return this;
        }

        @Deprecated
        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            mBuilder.setInverseBackgroundForced(useInverseBackground);
            return this;
        }

        /** Applies the collected parameters as android.app.AlertDialog.Builder#create does. */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mBuilder.getContext());
            try {
                Field params = android.app.AlertDialog.Builder.class.getDeclaredField("P");
                Field controller = android.app.AlertDialog.class.getDeclaredField("mAlert");
                params.setAccessible(true);
                controller.setAccessible(true);
                Object p = params.get(mBuilder);
                Object alert = controller.get(dialog);
                // This copies the parameters by reflecting on the framework builder's private
                // field P and the dialog's private field mAlert, then calls P.apply(mAlert). If
                // either field or the apply method cannot be found, create throws
                // IllegalStateException. The library's create builds its own controller and does
                // not depend on framework internals.
                p.getClass().getMethod("apply", controller.getType()).invoke(p, alert);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot set up the alert dialog", e);
            }
            dialog.setCancelable(mCancelable);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
