/*
 * Builds an alert with a title and a close button, and adds the message only when the TYPE
 * argument equals "CART_PLUS_SYSTEM". newInstance sets no arguments, so a caller who wants the
 * message must set them before showing the dialog.
 */
package jp.gartador.awajiyamamoto.fragment.point;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.gartador.awajiyamamoto.R;

/**
 * Cart Plus guidance, opened from the member barcode. Its TYPE argument picks the text.
 */
public class CartPlusDialog extends DialogFragment {

    public static CartPlusDialog newInstance() {
        return new CartPlusDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_cart_plus_title)
                .setPositiveButton(R.string.dialog_button_close, null);
        if (getArguments() != null && "CART_PLUS_SYSTEM".equals(getArguments().getString("TYPE"))) {
            builder.setMessage(R.string.dialog_cart_plus_system);
        }
        // The dialog is built again on every re-creation, and the text is picked again from the
        // arguments the fragment kept.
        return builder.create();
    }
}
