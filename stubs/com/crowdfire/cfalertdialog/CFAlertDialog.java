/*
 * Small replacement for com.crowdfire:cfalertdialog, an outside library that no registry here
 * serves: a Builder for a centred alert with a title or message, multi- or single-choice items and
 * added buttons, shown as a support AlertDialog. An added button hands its own index (0, the one
 * button) to its listener as `which`; the item listeners get the item's index.
 */
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

public class CFAlertDialog {

    public enum CFAlertStyle {
        // A dialog centred over the screen.
        ALERT
    }

    public enum CFAlertActionStyle {
        // The dialog's positive button.
        POSITIVE
    }

    public enum CFAlertActionAlignment {
        // At the end of the button bar, where the alert places its buttons.
        END
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] multiChoiceItems;
        private boolean[] checkedItems;
        private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        private CharSequence[] singleChoiceItems;
        private int checkedItem;
        private DialogInterface.OnClickListener singleChoiceListener;
        private CharSequence buttonText;
        private int buttonTextColor;
        private int buttonBackgroundColor;
        private DialogInterface.OnClickListener buttonListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * ALERT, the only style, is the centred AlertDialog show() builds.
         */
        public Builder setDialogStyle(CFAlertStyle dialogStyle) {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems,
                                           DialogInterface.OnMultiChoiceClickListener listener) {
            this.multiChoiceItems = items;
            this.checkedItems = checkedItems;
            this.multiChoiceListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.singleChoiceItems = items;
            this.checkedItem = checkedItem;
            this.singleChoiceListener = listener;
            return this;
        }

        /**
         * textColor and backgroundColor of -1 keep the alert's own colours.
         */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            this.buttonText = text;
            this.buttonTextColor = textColor;
            this.buttonBackgroundColor = backgroundColor;
            this.buttonListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            boolean hasItems = multiChoiceItems != null || singleChoiceItems != null;
            if (hasItems) {
                // An alert shows either a message or a list, so with items the message heads the
                // list as part of the title.
                if (title != null && message != null) {
                    builder.setTitle(title + "\n" + message);
                } else {
                    builder.setTitle(title != null ? title : message);
                }
            } else {
                builder.setTitle(title);
                builder.setMessage(message);
            }

            if (multiChoiceItems != null) {
                builder.setMultiChoiceItems(multiChoiceItems, checkedItems, multiChoiceListener);
            }
            if (singleChoiceItems != null) {
                builder.setSingleChoiceItems(singleChoiceItems, checkedItem, singleChoiceListener);
            }
            if (buttonListener != null) {
                builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttonListener.onClick(dialog, 0);
                    }
                });
            }

            AlertDialog dialog = builder.create();
            dialog.show();
            if (buttonListener != null) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (buttonTextColor != -1) {
                    button.setTextColor(buttonTextColor);
                }
                if (buttonBackgroundColor != -1) {
                    button.setBackgroundColor(buttonBackgroundColor);
                }
            }
            return dialog;
        }
    }
}
