/*
 * Collects a password typed twice and hands it to a listener only when both fields match and are
 * not empty. The constructor fixes two button labels (Cancel at position 0, OK at position 1),
 * asks for the soft keyboard and sets whether the dialog can be cancelled. onCreate inflates the
 * layout, attaches Enter/Done handlers and length filters to both fields, and builds the button
 * row. Button taps and Enter/Done all go to validatePswdAndExit. Because the buttons are only
 * created in onCreate, the button setters return false if they are called before the dialog is
 * created.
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

public class CustomPasswordDialog extends Dialog
                                  implements View.OnClickListener {

    /**
     * Inner Interface
     */
    public interface CustomPasswordDialogListener {
        /**
         * Metodo di interfacciamento
         * 
         * @param password Password
         */
        public void onClick(String password);
    }

    /**
     * Inner
     */
    public class TypeValue {
        /**
         * Held as each button's tag so onClick can tell dialog buttons apart from other tagged
         * views. Type 0 marks a button of this dialog and value is its position, 0 for Cancel and
         * 1 for OK.
         */
        private int mType;
        private int mValue;

        public TypeValue(int type,
                         int value) {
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

    /**
     * Internal
     */
    private Activity                     mContext;
    private CustomPasswordDialogListener mListener;
    private String[]                     mButtonStr;
    private TextView[]                   mButton;
    private EditText                     mEditA;
    private EditText                     mEditB;
    /**
     * Applied as an InputFilter.LengthFilter to both fields, so neither field accepts more
     * characters than this.
     */
    private int                          mPswdMaxLen;
    /**
     * Controls two things: the Dialog's own cancelable flag (Back key) and whether the Cancel
     * button dismisses. When false, tapping Cancel does nothing, so the dialog can only close
     * through a valid password.
     */
    private boolean                      mCancellableFlg;

    /**
     * Costruttore
     * 
     * @param context     Contesto
     * @param pswdMaxLen  Lunghezza massima della password
     * @param listener    Listener di interfacciamento
     */
    public CustomPasswordDialog(Activity                     context,
                                boolean                      cancellableFlg,
                                int                          pswdMaxLen,
                                CustomPasswordDialogListener listener) {
        super(context, R.style.custom_dialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mListener = listener;

        // Buttons
        mButtonStr = new String[2];
        mButtonStr[0] = context.getString(R.string.app_cancel);
        mButtonStr[1] = context.getString(R.string.app_ok);
        if (mButtonStr.length > 0) {
            // One slot per label. The slots stay null until onCreate fills them, and the null
            // check in each setter relies on that.
            mButton = new TextView[mButtonStr.length];
        }
        mPswdMaxLen = pswdMaxLen;
        
        // Set on the dialog's window before it is shown so the keyboard opens together with the
        // dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        mCancellableFlg = cancellableFlg;
        setCancelable(mCancellableFlg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View item = null;

        setContentView(R.layout.custom_password_dialog);

        item = findViewById(R.id.customPasswordContainer);
        ViewGroup.LayoutParams params = item.getLayoutParams();
        // getWidth returns the decor view's width from its last layout pass, so the password panel
        // is stretched to the activity's current width.
        params.width = mContext.getWindow().getDecorView().getWidth();
        item.setLayoutParams(params);
        
        // Password
        mEditA = (EditText) findViewById(R.id.customPasswordEditA);
        mEditA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, 
                                          int actionId, 
                                          KeyEvent event) {
                // A non-null event means a key event such as a hardware Enter. An IME action
                // arrives with a null event and is handled by the Done branch below.
                if (event != null) {
                    // Enter: hide the keyboard and validate the password
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER: {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);                                                             
                            // If the fields differ or are empty, validatePswdAndExit does nothing.
                            // The keyboard is then hidden but the dialog stays open.
                            validatePswdAndExit();
                            return true;
                        }
                        
                        default: {
                        }
                    }
                }
                else if (actionId == EditorInfo.IME_ACTION_DONE) {
                     InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.hideSoftInputFromWindow(v.getWindowToken(), 0);                                                             
                     validatePswdAndExit();
                     return true;
                }
                
                // Returning false lets the EditText do its default handling for any other key or
                // action.
                return false;
            }
        });
        mEditA.setFilters(new InputFilter[] 
                               {
                                  new InputFilter.LengthFilter(mPswdMaxLen)
                               }
                         );

        // Conferma password
        mEditB = (EditText) findViewById(R.id.customPasswordEditB);
        // Same handling as the first field, so pressing Enter or Done in either field checks both
        // fields.
        mEditB.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    // Enter: hide the keyboard and validate the password
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER: {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);                                                             
                            validatePswdAndExit();
                            return true;
                        }
                        
                        default: {
                            // Do nothing..
                        }
                    }
                }
                else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);                                                             
                    validatePswdAndExit();
                    return true;
               }

                return false;
            }
        });
        mEditB.setFilters(new InputFilter[] 
                               {
                                   new InputFilter.LengthFilter(mPswdMaxLen)
                               }
                         );
        
        // Variabili d'appoggio 
        LayoutInflater inflator = LayoutInflater.from(mContext);
        LinearLayout container = (LinearLayout) findViewById(R.id.customPasswordButtonContainer);
        // Clears any views placed in the container by the layout, so it holds only the buttons
        // built below.
        container.removeAllViews();

        /**
         * Building buttons panel
         */
        for (int i = 0; i < mButtonStr.length; i++) {
            item = inflator.inflate(R.layout.custom_button_item, null);

            mButton[i] = (TextView) item.findViewById(R.id.customDialogButton);
            mButton[i].setOnClickListener(this);
            // A TypeValue tag rather than a String, so onClick can use instanceof and read the
            // position directly: i=0 gives Cancel and i=1 gives OK.
            mButton[i].setTag(new TypeValue(0, i));

            setButtonText(i, mButtonStr[i]);
            setButtonEna(i, true);
            // Only the OK button (i==1) gets the positive background.
            setButtonPositive(i, (i==1));

            item = item.findViewById(R.id.customDialogButtonContainer);
            container.addView(item);

            // The cast requires the button's parent in custom_button_item to be a LinearLayout.
            // The same params object is then set on the container item that is added to the row.
            LinearLayout.LayoutParams linearParams = 
                    (LinearLayout.LayoutParams) mButton[i].getLayoutParams();
            // With two labels, 1.0/2 gives a weight of 0.5 for each button, so Cancel and OK share
            // the row equally.
            linearParams.weight = (float)(1.0/mButtonStr.length);
            item.setLayoutParams(linearParams);
        }
        findViewById(R.id.customPasswordContainer).requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Views whose tag is not a TypeValue are ignored. Value 0 (Cancel) dismisses only when the
        // dialog is cancellable. Any other value runs validation.
        if (view.getTag() instanceof TypeValue) {
            TypeValue tv = (TypeValue) view.getTag();
            if (tv.getType() == 0) {
                if (tv.getValue() == 0) {
                    if (mCancellableFlg == true) {
                        dismiss();
                    }
                }
                else {
                    validatePswdAndExit();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, 
                             KeyEvent event) {
        // Menu and Search are consumed by returning true, so the dialog does nothing on them.
        // Every other key, including Back, goes to Dialog's default handling, which respects
        // setCancelable.
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                break;

            default:
                res = false;
                break;
        }
        if (res == false) {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Setting del listener
     * 
     * @param listener  Listener di interfacciamento
     */
    public void setListener(CustomPasswordDialogListener listener) {
        // Can replace the listener after construction. With null, a valid password still dismisses
        // the dialog but is reported to nobody.
        mListener = listener; 
    }

    /**
     * Setting label del button
     * 
     * @param button_ind    Indice del button  
     * @param buttonStr     Label del button
     * @return              Esito operazione
     */
    public boolean setButtonText(int    button_ind,
                                 String buttonStr) {
        // A negative index throws. Before onCreate the slots are still null, so nothing is set and
        // the call returns false.
        boolean res = button_ind<mButton.length && mButton[button_ind] != null;
        if (res) {
            mButton[button_ind].setText(buttonStr);
        }
        return res;
    }

    /**
     * Setting enabling del button 
     * 
     * @param button_ind   Indice del button  
     * @param flg           true=Enabled others=Disabled
     * @return              Esito operazione
     */
    public boolean setButtonEna(int button_ind,
                                boolean flg) {
        // Uses the same bounds and null check as setButtonText. A button set to not clickable
        // stops reacting to taps but keeps its look.
        boolean res = button_ind<mButton.length && mButton[button_ind] != null;
        if (res) {
            mButton[button_ind].setClickable(flg);
        }
        return res;
    }

    /**
     * Setting colore del button 
     * 
     * @param button_ind    Indice del button
     * @param flg           true=Positive othes=Negative
     * @return              Esito operazione
     */
    public boolean setButtonPositive(int button_ind,
                                     boolean flg) {
        // Chooses between the positive and negative selector drawables. Each call replaces the
        // button's whole background.
        boolean res = button_ind<mButton.length && mButton[button_ind] != null;
        if (res) {
            if (flg) {
                mButton[button_ind].setBackgroundResource(R.drawable.custom_button_positive_selector);
            }
            else {
                mButton[button_ind].setBackgroundResource(R.drawable.custom_button_negative_selector);
            }
        }
        return res;
    }
    /**
     * Controllo password e chiusura
     */
    private void validatePswdAndExit() {
        // Succeeds only when the first field is non-empty and equals the second. For example,
        // "abc" and "abc" passes "abc" to the listener and then dismisses. "abc" and "abd", or two
        // empty fields, leave the dialog open and show no message.
        if (mEditA.getText().toString().length() > 0 &&
            mEditA.getText().toString().equals(mEditB.getText().toString())) {
            if (mListener != null) {
                mListener.onClick(mEditA.getText().toString());
            }
            // Dismisses even when no listener is set, so a valid entry always closes the dialog.
            dismiss();
        }
    }    
}
