/*
 * Static helpers that share nothing but the auto-hide flag: showing and hiding the soft keyboard,
 * phone-number display text, colours and drawables read through the application instance,
 * per-sender colours, attachment icons, a call dialog and bulleted text. getColoredDrawable builds
 * on getSenderColor, which builds on getColor, so all three give the same colour for the same id
 * and offset.
 */
package com.drateno.chat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.data.model.PhoneNumber;
import com.drateno.chat.entities.WACApplication;

public class KeyboardUtils {

    /**
     * The five name colours; the index is the sender id plus the offset, taken modulo this length.
     */
    private static final int[] SENDER_COLORS = {R.color.chat_sender_1, R.color.chat_sender_2, R.color.chat_sender_3,
            R.color.chat_sender_4, R.color.chat_sender_5};

    /**
     * False until setAutoHideEnabled is called; because it is static, the last call applies to
     * every later showKeyboard call in the process.
     */
    private static boolean autoHide;

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window; flags of 0 set
        // neither hide restriction, so a keyboard that was shown forced is closed as well.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the keyboard for the view; while auto-hide is on, the system closes it again when the
     * user leaves the view, otherwise it stays until hidden.
     */
    public static void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, autoHide ? InputMethodManager.SHOW_IMPLICIT : InputMethodManager.SHOW_FORCED);
    }

    public static void setAutoHideEnabled(boolean enabled) {
        autoHide = enabled;
    }

    /**
     * The number for display: country code, area code (when there is one) and the local number in
     * two halves, joined by dashes, e.g. "+91-80-4123-4567".
     */
    public static String formatNumber(PhoneNumber phoneNumber) {
        StringBuilder text = new StringBuilder("+").append(phoneNumber.getCountryCode());
        // With no area code the dash is skipped: country code 1 and number "5551234" give
        // "+1-5551-234".
        if (!ValidationUtils.isNullOrEmpty(phoneNumber.getAreaCode())) {
            text.append('-').append(phoneNumber.getAreaCode());
        }
        String local = phoneNumber.getNumber();
        // The first half takes the extra digit of an odd length, so 7 digits split 4 and 3 and 8
        // digits split 4 and 4; an empty number leaves the text ending in two dashes, and the
        // number must not be null.
        int half = (local.length() + 1) / 2;
        return text.append('-').append(local, 0, half).append('-').append(local.substring(half)).toString();
    }

    public static Drawable getDrawable(int resId) {
        // Resolved against the application context, so no activity's theme applies to what is
        // loaded.
        return ContextCompat.getDrawable(WACApplication.getInstance(), resId);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(WACApplication.getInstance(), colorRes);
    }

    /**
     * The colour of a sender's name in a group: one of a few, the same for a sender every time;
     * offset shifts the choice.
     */
    public static int getSenderColor(int senderId, int offset) {
        // For example, sender 7 with offset 0 gives index 2, the third colour, and offset 1 gives
        // index 3; abs keeps a negative sum such as -3 at index 3.
        return getColor(SENDER_COLORS[Math.abs(senderId + offset) % SENDER_COLORS.length]);
    }

    /**
     * The drawable tinted with the colour of the id (as getSenderColor picks it), for initials
     * backgrounds that tell people apart.
     */
    public static Drawable getColoredDrawable(int drawableRes, int id, int offset) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable drawable = getDrawable(drawableRes).mutate();
        drawable.setTint(getSenderColor(id, offset));
        return drawable;
    }

    /**
     * The icon of an attachment of the given type ("image", "video" or any other).
     */
    public static Drawable getAttachmentIcon(Context context, String fileType) {
        // Comparing against the literal ignores case, so "IMAGE" matches too, and a null type
        // falls through to the document icon.
        if ("image".equalsIgnoreCase(fileType)) {
            return ContextCompat.getDrawable(context, R.drawable.default_image);
        } else if ("video".equalsIgnoreCase(fileType)) {
            return ContextCompat.getDrawable(context, R.drawable.default_video);
        }
        return ContextCompat.getDrawable(context, R.drawable.ic_attachment_document);
    }

    /**
     * Shows a title-less dialog with a row for each of the contact's numbers that is not empty; a
     * tap on a row dials it.
     */
    public static Dialog showCallDialog(final Activity activity, int contactId, String name, String phone1, String phone2) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_directory_call_layout);
        TextView headerTV = dialog.findViewById(R.id.callDirectoryHeaderNameTV);
        LinearLayout numberContainer = dialog.findViewById(R.id.directoryNumberContainerLL);
        // With an empty name the header keeps the layout's own text.
        if (!ValidationUtils.isNullOrEmpty(name)) {
            headerTV.setText("Call " + name);
        }
        // There are at most two rows, phone1 first; if both numbers are empty the dialog still
        // opens, with no rows.
        for (final String number : new String[]{phone1, phone2}) {
            if (ValidationUtils.isNullOrEmpty(number)) {
                continue;
            }
            View row = activity.getLayoutInflater().inflate(R.layout.dlg_row_phonebook_number, numberContainer, false);
            ((TextView) row.findViewById(R.id.dirNumTV)).setText(number);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first and then the tapped number is dialled; number is
                    // final, so each row's listener keeps its own value.
                    dialog.dismiss();
                    ValidationUtils.makeCall(activity, -1, number);
                }
            });
            numberContainer.addView(row);
        }
        // Returned already showing, so the caller can dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * The items of a string array as a bulleted list, one item a line.
     */
    public static CharSequence buildListText(int gapWidth, int arrayRes, int lineGap, Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (String item : context.getResources().getStringArray(arrayRes)) {
            // The newline goes before every item except the first, so the text has no trailing
            // newline.
            if (text.length() > 0) {
                text.append('\n');
            }
            int start = text.length();
            text.append(item);
            // The bullet span covers only the item's characters, not the newline;
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            text.setSpan(new BulletSpan(gapWidth), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
