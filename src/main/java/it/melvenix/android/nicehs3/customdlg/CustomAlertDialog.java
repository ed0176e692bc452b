/*
 * Shows a dialog with an optional title, an optional message and a row of buttons of equal weight,
 * and reports the id of the tapped button to a listener. The constructor only copies the strings
 * and ids. The views exist once onCreate has inflated the layout, widened it to the host
 * activity's window and built one inflated button per string. Each button carries a TypeValue tag,
 * and onClick reads that tag to call the listener, then dismisses unless auto-dismiss was turned
 * off. The public button setters act on the built views, so they report false until onCreate has
 * run.
 */
package it.melvenix.android.nicehs3.customdlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.melvenix.android.nicehs3.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    // Tipo + indice del contenuto
    public class TypeValue {
        /**
         * Type 0 marks a button, the only kind this dialog tags; the value is the id handed to the
         * listener.
         */
        private int mType;
        private int mValue;

        public TypeValue(int type, int value) {
            mType = type;
            mValue = value;
        }

        public int getType() {
            return mType;
        }

        public int getValue() {
            return mValue;
        }
    }

    // Listener
    public interface CustomAlertDialogListener {
        /**
         * buttonInd receives the id taken from mButtonInd, not the button's position.
         */
        void onClick(int buttonInd);
    }

    // Attributi privati
    private Activity mContext;
    /**
     * True by default: any button tap closes the dialog after the listener runs.
     */
    private boolean mAutoDismiss;
    private CustomAlertDialogListener mListener;
    private TextView mTitle;
    private TextView mMsg;
    /**
     * Left null when there are no buttons; the elements stay null until onCreate fills them.
     */
    private TextView[] mButton;
    private String mTitleStr;
    private String mMsgStr;
    private String[] mButtonStr;
    /**
     * Id per button position. When the caller supplies it, it must hold at least one entry per
     * button string, because onCreate reads it by position.
     */
    private int[] mButtonInd;

    // Costruttore
    public CustomAlertDialog(Activity context, String titleStr, String msgStr, String[] buttonStr, int[] buttonInd, CustomAlertDialogListener listener) {
        // The custom style supplies the dialog's look, and the window's own title bar is removed
        // so only the layout's title view is shown.
        super(context, R.style.custom_dialog_style);

        // Nessun titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Salvataggio parametri
        mContext = context;
        mListener = listener;
        mAutoDismiss = true;
        mTitleStr = titleStr;
        mMsgStr = msgStr;
        // The copy means later changes to the caller's array do not reach the dialog.
        mButtonStr = buttonStr.clone();
        if(mButtonStr.length > 0) {
            mButton = new TextView[mButtonStr.length];
        }
        // With no ids given, each button reports its own position: three buttons get ids {0, 1,
        // 2}.
        if(buttonInd == null) {
            mButtonInd = new int[mButtonStr.length];
            for(int ind=0;ind<mButtonInd.length;ind++) {
                mButtonInd[ind] = ind;
            }
        }
        else {
            mButtonInd = buttonInd.clone();
        }
    }

    // Creazione dialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewGroup.LayoutParams params;

        // Layout
        setContentView(R.layout.custom_alert_dialog);

        // Ridimensionamento containitore
        View item = findViewById(R.id.customAlertContainer);
        params = item.getLayoutParams();
        // Sets the container to the activity's decor view width in pixels, as measured at the
        // moment the dialog is created.
        params.width = mContext.getWindow().getDecorView().getWidth();
        item.setLayoutParams(params);

        // Titolo
        mTitle = (TextView)findViewById(R.id.customAlertTitle);
        // A null title uses GONE, so the hidden view also takes no space; the message below works
        // the same way.
        if(mTitleStr == null) {
            mTitle.setVisibility(View.GONE);
        }
        else {
            mTitle.setText(mTitleStr);
        }

        // Messaggio
        mMsg = (TextView)findViewById(R.id.customAlertMsg);
        if(mMsgStr == null) {
            mMsg.setVisibility(View.GONE);
        }
        else {
            mMsg.setText(mMsgStr);
        }

        // Creazione pulsanti
        LayoutInflater inflator = LayoutInflater.from(mContext);
        LinearLayout container = (LinearLayout) findViewById(R.id.customAlertButtonContainer);
        // Clears any children the layout declares, so the row holds only the buttons generated
        // below.
        container.removeAllViews();
        for(int ind=0;ind<mButtonStr.length;ind++) {
            // Pulsante
            item = inflator.inflate(R.layout.custom_button_item, null);
            mButton[ind] = (TextView)item.findViewById(R.id.customDialogButton);
            mButton[ind].setOnClickListener(this);
            // Type 0 plus the caller's id. With buttonInd {5, 7}, tapping the second button
            // reports 7.
            mButton[ind].setTag(new TypeValue(0, mButtonInd[ind]));
            setButtonText(ind, mButtonStr[ind]);
            setButtonEna(ind, true);
            // Every button starts enabled and negative. Setters called before creation change
            // nothing and return false, so apply styles after the dialog is shown.
            setButtonPositive(ind, false);

            item = item.findViewById(R.id.customDialogButtonContainer);
            container.addView(item);

            // Pesi
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mButton[ind].getLayoutParams();
            // Each button gets an equal share of the total weight, for example 1/3 ≈ 0.333 for
            // three buttons. The button's own params object, with that weight, is then set on the
            // wrapper that sits in the row.
            linearParams.weight = (float)(1.0/mButtonStr.length);
            item.setLayoutParams(linearParams);
        }

        // Richiesta di layout
        item = findViewById(R.id.customAlertContainer);
        // Asks for a new layout pass, because the container width and the button params were
        // changed after inflation.
        item.requestLayout();
    }

    // Click di un pulsante
    @Override
    public void onClick(View v) {
        // Views without a TypeValue tag are ignored.
        if(v.getTag() instanceof TypeValue) {
            TypeValue tv = (TypeValue)v.getTag();
            // Conferma
            if(tv.getType() == 0) {
                // With no listener, the tap still dismisses when auto-dismiss is on.
                if(mListener != null) {
                    mListener.onClick(tv.getValue());
                }
                // Eventuale dismissione
                if(mAutoDismiss) {
                    dismiss();
                }
            }
        }
    }

    // Eventi
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU and SEARCH are consumed and do nothing. Every other key, Back included, goes to the
        // default Dialog handling.
        switch (keyCode) {
            // Pulsanti non usati
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    // Impostazione listener
    public void setListener(CustomAlertDialogListener listener) {
        // May be set to null, since onClick checks for it.
        mListener = listener;
    }

    // Impostazione dismissione automatica
    public void setAutoDismiss(boolean flg) {
        // Pass false to keep the dialog open after a tap; the caller then has to dismiss it.
        mAutoDismiss = flg;
    }

    // Impostazione testo pulsante
    public boolean setButtonText(int button_ind, String buttonStr) {
        boolean okFlg = false;

        // Ok
        if(button_ind < mButton.length && mButton[button_ind] != null) {
            okFlg = true;
        }

        // Impostazione testo
        if(okFlg) {
            mButton[button_ind].setText(buttonStr);
        }

        return okFlg;
    }

    // Abilitazione pulsante
    public boolean setButtonEna(int button_ind, boolean flg) {
        boolean okFlg = false;

        // Ok
        if(button_ind < mButton.length && mButton[button_ind] != null) {
            okFlg = true;
        }

        // Impostazione abilitazione
        if(okFlg) {
            // Only clickability changes, not the enabled state. A non-clickable button ignores
            // taps, so its id never reaches the listener.
            mButton[button_ind].setClickable(flg);
        }

        return okFlg;
    }

    // Impostazione tipo pulsante (Positivo/Negativo)
    public boolean setButtonPositive(int button_ind, boolean flg) {
        boolean okFlg = false;

        // Ok
        if(button_ind < mButton.length && mButton[button_ind] != null) {
            okFlg = true;
        }

        // Impostazione
        if(okFlg) {
            // Positivo
            if(flg) {
                // Swaps the background selector drawable. The two selectors are the only
                // difference between positive and negative buttons.
                mButton[button_ind].setBackgroundResource(R.drawable.custom_button_positive_selector);
            }
            // Negativo
            else {
                mButton[button_ind].setBackgroundResource(R.drawable.custom_button_negative_selector);
            }
        }

        return okFlg;
    }
}
