package it.melvenix.android.nicehs3.customdlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.melvenix.android.nicehs3.R;

/**
 * Menu of equally wide buttons. A tap reports the button's index to the listener and closes the
 * dialog.
 */
public class CustomMenuDialog extends Dialog
                              implements View.OnClickListener {
    /**
     * Inner Interface
     */
    public interface CustomMenuDialogListener {
        /**
         * Metodo di interfacciamento
         * 
         * @param buttonInd Button cliccato (0, 1, 2...)
         */
        public void onClick(int buttonInd);
    }

    /**
     * Internal
     */
    private Activity                 mContext;
    private CustomMenuDialogListener mListener;
    private String[]                 mButtonStr;
    private TextView[]               mButton;
    private int[]                    mButtonInd;

    /**
     * Costruttore
     * 
     * @param context    Contesto
     * @param buttonStr  Label dei button  
     * @param buttonInd  Index dei button 
     * @param listener   Listener di interfacciamento
     */
    public CustomMenuDialog(Activity                 context,
                            String[]                 buttonStr,
                            int[]                    buttonInd,
                            CustomMenuDialogListener listener) {
        super(context, R.style.custom_dialog_fullscreen_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mListener = listener;

        // Buttons
        mButtonStr = buttonStr.clone();
        mButton = new TextView[mButtonStr.length];

        // Index
        if (buttonInd == null) {
            // Without explicit indices each button reports its own position. For example, three
            // labels report 0, 1 and 2.
            mButtonInd = new int[mButtonStr.length];
            for (int i = 0; i < mButtonInd.length; i++) {
                mButtonInd[i] = i;
            }
        }
        else {
            // buttonInd must have at least as many entries as buttonStr, because onCreate reads
            // mButtonInd[i] for every label.
            mButtonInd = buttonInd.clone();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_menu_dialog);

        // Click sul window (esterno alla dialog) o sulla dialog (esclude il window)
        findViewById(R.id.customMenuDialogWindow).setOnClickListener(this);
        // Unless the layout gives the container a tag, onClick ignores it, so a tap inside the
        // panel does not dismiss the menu.
        findViewById(R.id.customMenuDialogContainer).setOnClickListener(this);

        // Variabili d'appoggio 
        LayoutInflater inflator = LayoutInflater.from(mContext);
        LinearLayout container = (LinearLayout) findViewById(R.id.customMenuDialogContainer);
        container.removeAllViews();

        /**
         * Building buttons panel
         */
        for (int i = 0; i < mButtonStr.length; i++) {
            View item = inflator.inflate(R.layout.custom_button_item, null);

            mButton[i] = (TextView) item.findViewById(R.id.customDialogButton);
            mButton[i].setOnClickListener(this);
            // The index is stored as text and parsed back in onClick. Any other tagged view that
            // is not the window would also be read as a button.
            mButton[i].setTag(""+mButtonInd[i]);

            setButtonText(i, mButtonStr[i]);
            setButtonEna(i, true);
            setButtonPositive(i, false);

            item = item.findViewById(R.id.customDialogButtonContainer);
            container.addView(item);

            LinearLayout.LayoutParams linearParams = 
                    (LinearLayout.LayoutParams) mButton[i].getLayoutParams();
            // Each item gets an equal share. For example, four buttons get a weight of 0.25 each,
            // summing to 1. The params come from the button but are set on its container item.
            linearParams.weight = (float)(1.0/mButtonStr.length);
            item.setLayoutParams(linearParams);
        }

        findViewById(R.id.customMenuDialogWindow).requestLayout();
    }

    @Override
    public void show() {
        super.show();
        // No window animation
        getWindow().setWindowAnimations(0);
    }

    @Override
    public void onClick(View view) {
        // A tap outside the panel closes the menu without notifying the listener.
        if (view.getId() == R.id.customMenuDialogWindow) {
            // Click esterno alla dialog: chiusura
            dismiss();
        }
        else if (view.getTag() != null) {
            // view.getTag() is an object and not a String
            int button =  Integer.parseInt(""+view.getTag());

            // The listener runs before dismiss. It may be null, and then a click only closes the
            // menu.
            if (mListener != null) {
                mListener.onClick(button);
            }
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, 
                             KeyEvent event) {
        boolean res = true;
        switch (keyCode) {
            // Menu and Search are consumed here. Every other key, Back included, gets the default
            // Dialog handling.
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
    public void setListener(CustomMenuDialogListener listener) {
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
        // Only the upper bound is checked, so a negative index throws. The slots are filled in
        // onCreate, so before the dialog is created nothing is set and the call returns false.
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
}
