/*
 * Builds a themed dialog from one fixed layout that holds a title, a message field and up to two
 * buttons. Callers chain the Builder setters and then call create(). create() inflates a fresh
 * layout, copies the stored text into it and hides each button whose text was never set. It also
 * wires listeners that hand the new dialog and its button constant back to the caller. The Builder
 * keeps the last inflated layout so that getMessage() can read what the user typed, which requires
 * create() to have run first.
 */
package com.example.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.sfshop.R;

/**
 * Only constructors live here; all content is applied by Builder.create().
 */
public class CustomDialog extends Dialog {

    public CustomDialog(final Context context) {
        super(context);
    }

    /**
     * theme is a style resource; create() passes R.style.Dialog here.
     */
    public CustomDialog(final Context context, final int theme) {
        super(context, theme);
    }

    /**
     * 自定义dialog
     */
    public static class Builder {
        /**
         * Used for resolving text resources and for obtaining the layout inflater in create().
         */
        private final Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Called with the built dialog and DialogInterface.BUTTON_POSITIVE when the button is
         * tapped.
         */
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        /**
         * The layout from this builder's most recent create() call.
         */
        private View layout;
        private Boolean editable = true; // 是否可输入

        public Builder(final Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         * 
         * @param message
         */
        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * editable must not be null, because create() unboxes it when deciding whether the message field
         * is focusable.
         */
        public Builder setMessage(final String message, final Boolean editable) {
            this.message = message;
            this.editable = editable;
            return this;
        }

        /**
         * Reads the message field of the stored layout; called before any create(), layout is
         * still null and this throws NullPointerException.
         */
        public String getMessage() {
            return ((EditText) layout.findViewById(R.id.message)).getText().toString();
        }

        /**
         * Set the Dialog message from resource
         * 
         * @param message
         */
        public Builder setMessage(final int message) {
            // The cast requires the resource to resolve to a plain String, since getText returns a
            // CharSequence.
            this.message = (String) this.context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * 
         * @param title
         */
        public Builder setTitle(final int title) {
            // Same String-cast requirement as setMessage(int).
            this.title = (String) this.context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * 
         * @param title
         */

        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(final View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * 
         * @param positiveButtonText
         */
        public Builder setPositiveButton(final int positiveButtonText,
                final OnClickListener listener) {
            // Text and listener are stored together; create() shows the button only when this text
            // is non-null.
            this.positiveButtonText = (String) this.context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(final String positiveButtonText,
                final OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final int negativeButtonText,
                final OnClickListener listener) {
            this.negativeButtonText = (String) this.context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final String negativeButtonText,
                final OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建自定义dialog
         */
        @SuppressLint("WrongViewCast")
        public CustomDialog create() {
            final LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(this.context,
                    R.style.Dialog);
            // Inflated with no parent, so every create() makes a new view tree and overwrites the
            // layout field that getMessage() reads.
            layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            // Adds the layout with full width and wrapped height; the setContentView call at the
            // end sets it again as the dialog's content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(this.title);
            // 设置确定按钮文本，监听
            if (this.positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(this.positiveButtonText);
                // A button that has text but a null listener stays visible, yet gets no click
                // handler here, so tapping it does nothing.
                if (this.positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                // Nothing here closes the dialog; dismissing is left to the
                                // caller's listener.
                                public void onClick(final View v) {
                                    // 监听到，调用listener每个界面实现的方法中的onClick()，将dialog传过去
                                    CustomDialog.Builder.this.positiveButtonClickListener.onClick(
                                                   dialog,
                                                   DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // 如果positiveButtonText为空，则确定按钮不可见
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // 设置取消按钮文本，监听，
            if (this.negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(this.negativeButtonText);
                if (this.negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                	CustomDialog.Builder.this.negativeButtonClickListener.onClick(dialog,
                                                        DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            // A null message leaves whatever text the layout itself declares.
            if (this.message != null) {
                ((EditText) layout.findViewById(R.id.message))
                        .setText(this.message);
            }

            // 是否可输入
            if (this.editable) {
                ((EditText) layout.findViewById(R.id.message)).setFocusable(true);
            } else {
                ((EditText) layout.findViewById(R.id.message))
                        .setFocusable(false);
            }
            // Makes the layout the dialog's content; the dialog is returned without being shown,
            // so the caller must still call show().
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
