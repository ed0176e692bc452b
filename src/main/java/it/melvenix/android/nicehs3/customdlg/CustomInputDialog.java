/*
 * Shows a dialog with an optional title, a single-line text field and a row of buttons, and
 * reports the tapped button's id together with the current text to a listener. The constructor
 * copies the inputs and asks for the soft keyboard to appear. onCreate then builds the views: it
 * sizes the container to the host activity, fills the field, limits its length and wires the
 * keyboard's Enter and Done actions. Buttons are inflated one per string and tagged with a
 * TypeValue that onClick reads. Confirming from the keyboard reports the fixed id 1, while buttons
 * report the id taken from mButtonInd. Both paths dismiss the dialog unless auto-dismiss was
 * turned off.
 */
package it.melvenix.android.nicehs3.customdlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.melvenix.android.nicehs3.R;

public class CustomInputDialog extends Dialog implements View.OnClickListener {
    // Tipo + indice del contenuto
    public class TypeValue {
        /**
         * Type 0 marks a button, the only kind this dialog tags; the value is the id sent to the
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
    public interface CustomInputDialogListener {
        /**
         * inputStr is the field's text at the moment of the tap or keyboard confirm.
         */
        void onClick(int buttonInd, String inputStr);
    }

    // Attributi privati
    private Activity mContext;
    /**
     * True by default, so any confirm closes the dialog after the listener runs.
     */
    private boolean mAutoDismiss;
    private CustomInputDialogListener mListener;
    private TextView mTitle;
    private EditText mEdit;
    /**
     * Null when there are no buttons; each element is filled only in onCreate.
     */
    private TextView[] mButton;
    private String mTitleStr;
    private String mEditStr;
    /**
     * Maximum number of characters the field accepts, enforced by the filter installed in
     * onCreate.
     */
    private int mEditMaxLen;
    private String[] mButtonStr;
    /**
     * Id per button position. When supplied it must have an entry for every button string, because
     * onCreate reads it by position.
     */
    private int[] mButtonInd;

    // Costruttore
    public CustomInputDialog(Activity context, String titleStr, String editStr, int editMaxLen, String[] buttonStr, int[] buttonInd, CustomInputDialogListener listener) {
        super(context, R.style.custom_dialog_style);

        // Nessun titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Salvataggio parametri
        mContext = context;
        mListener = listener;
        mAutoDismiss = true;
        mTitleStr = titleStr;
        mEditStr = editStr;
        mEditMaxLen = editMaxLen;
        // Copying keeps the dialog independent of later writes to the caller's array.
        mButtonStr = buttonStr.clone();
        if(mButtonStr.length > 0) {
            mButton = new TextView[mButtonStr.length];
        }
        // With no ids given, ids equal positions: two buttons report 0 and 1.
        if(buttonInd == null) {
            mButtonInd = new int[mButtonStr.length];
            for(int ind=0;ind<mButtonInd.length;ind++) {
                mButtonInd[ind] = ind;
            }
        }
        else {
            mButtonInd = buttonInd.clone();
        }

        // Tastiera visibile all'apertura
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // Creazione dialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewGroup.LayoutParams params;

        // Layout
        setContentView(R.layout.custom_input_dialog);

        // Ridimensionamento containitore
        View item = findViewById(R.id.customInputContainer);
        params = item.getLayoutParams();
        // Widens the container to the activity's decor view width, in pixels, as measured at
        // creation.
        params.width = mContext.getWindow().getDecorView().getWidth();
        item.setLayoutParams(params);

        // Titolo
        mTitle = (TextView)findViewById(R.id.customInputTitle);
        if(mTitleStr == null) {
            mTitle.setVisibility(View.GONE);
        }
        else {
            mTitle.setText(mTitleStr);
        }

        // Label
        mEdit = (EditText)findViewById(R.id.customInputEdit);
        // Fills the field with the starting text before the length filter below is installed.
        mEdit.setText(mEditStr);
        // Replaces any filters the layout set. For example, with editMaxLen 8, typing stops once
        // the text reaches 8 characters.
        mEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mEditMaxLen)});
        // Two triggers confirm the input here: a hardware Enter key event, and the keyboard's Done
        // action when no key event comes with it.
        mEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Pressione del tasto invio
                if (event != null) {
                    // Only the key press confirms: the release of the same Enter comes here too.
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Nascondo la tastiera
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before the listener runs and before any dismiss.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Listener
                        if(mListener != null) {
                            // Reports the fixed button id 1, whatever mButtonInd holds. With
                            // default ids, Enter therefore matches the second button.
                            mListener.onClick(1, mEdit.getText().toString());
                        }

                        // Eventuale dismissione
                        if(mAutoDismiss) {
                            dismiss();
                        }
                        // Returning true marks the action as handled, so the field does no default
                        // Enter processing.
                        return true;
                    }
                }
                // Click del pulsante ok
                else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Nascondo la tastiera
                    InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Listener
                    if(mListener != null) {
                        mListener.onClick(1, mEdit.getText().toString());
                    }

                    // Eventuale dismissione
                    if(mAutoDismiss) {
                        dismiss();
                    }
                    return true;
                }
                // Any other action, including the release of Enter, returns false and is left to
                // the field's default handling.
                return false;
            }
        });

        // Creazione pulsanti
        LayoutInflater inflator = LayoutInflater.from(mContext);
        LinearLayout container = (LinearLayout) findViewById(R.id.customInputButtonContainer);
        container.removeAllViews();
        for(int ind=0;ind<mButtonStr.length;ind++) {
            // Pulsante
            item = inflator.inflate(R.layout.custom_button_item, null);
            mButton[ind] = (TextView)item.findViewById(R.id.customDialogButton);
            mButton[ind].setOnClickListener(this);
            // Type 0 plus the caller's id. With buttonInd {3, 9}, tapping the first button reports
            // 3.
            mButton[ind].setTag(new TypeValue(0, mButtonInd[ind]));
            setButtonText(ind, mButtonStr[ind]);
            setButtonEna(ind, true);
            setButtonPositive(ind, false);

            item = item.findViewById(R.id.customDialogButtonContainer);
            container.addView(item);

            // Pesi
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mButton[ind].getLayoutParams();
            // Equal weights: with two buttons each gets 0.5. The weighted params are moved onto
            // the wrapper that sits in the row.
            linearParams.weight = (float)(1.0/mButtonStr.length);
            item.setLayoutParams(linearParams);
        }

        // Richiesta di layout
        item = findViewById(R.id.customInputContainer);
        // Needed because the container width and the button params changed after inflation.
        item.requestLayout();
    }

    // Click di un pulsante
    @Override
    public void onClick(View v) {
        // Only views tagged with a TypeValue are handled.
        if(v.getTag() instanceof TypeValue) {
            TypeValue tv = (TypeValue)v.getTag();
            // Conferma
            if(tv.getType() == 0) {
                if(mListener != null) {
                    // Sends the tapped button's id along with the current text, so a cancel button
                    // also delivers whatever was typed.
                    mListener.onClick(tv.getValue(), mEdit.getText().toString());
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
        // MENU and SEARCH are swallowed. Back and every other key fall through to the default
        // Dialog handling.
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
    public void setListener(CustomInputDialogListener listener) {
        // A null listener is allowed; the click paths check for it before calling.
        mListener = listener;
    }

    // Lettura controllo edit
    public EditText getEditText() {
        // Returns null until onCreate has created the field.
        return mEdit;
    }

    // Impostazione dismissione automatica
    public void setAutoDismiss(boolean flg) {
        // With false, confirming leaves the dialog open and the caller must dismiss it.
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
            // Changes clickability only, not the enabled state. A non-clickable button ignores
            // taps.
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
                // Positive and negative buttons differ only in the background selector set here.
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
