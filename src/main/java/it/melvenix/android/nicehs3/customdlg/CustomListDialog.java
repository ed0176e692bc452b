/*
 * Shows a dialog with an optional title, a list of text rows and a row of buttons, in one of two
 * modes chosen by the selected index given to the constructor. In plain mode, a tap on a row
 * reports that row's id and a tap on a button reports the button's id, each with -1 for the other
 * side. In preference mode, every row has a toggle: tapping a row only moves the check, and a
 * button reports its id together with the id of the checked row. onCreate builds the rows and the
 * buttons, tags each one with a TypeValue of type 1 for rows and 0 for buttons, and limits the
 * list height to mMaxRow rows. onClick dispatches on that tag type.
 */
package it.melvenix.android.nicehs3.customdlg;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.melvenix.android.nicehs3.R;

public class CustomListDialog extends Dialog implements View.OnClickListener {

    // Dimensioni riga
    private static final int ROW_ITEM_SIZE_Y = 50;

    // Tipo + indice del contenuto
    public class TypeValue {
        /**
         * Type 0 is a button, type 1 a list row. For buttons the value is the caller's id; for
         * rows it is the row's position.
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
    public interface CustomListDialogListener {
        /**
         * buttonInd is -1 for a row tap in plain mode; rowInd is -1 for a button tap in plain
         * mode.
         */
        void onClick(int buttonInd, int rowInd);
    }

    // Attributi privati
    private Activity mContext;
    private boolean mAutoDismiss;
    private CustomListDialogListener mListener;
    /**
     * Number of rows visible before the list scrolls.
     */
    private int mMaxRow;
    /**
     * Id of the row checked at start; any value above -1 turns on preference mode.
     */
    private int mSelInd;
    private boolean mPrefMode;
    private TextView mTitle;
    private TextView[] mButton;
    private TextView[] mRow;
    /**
     * Allocated only in preference mode with at least one row; otherwise null.
     */
    private ToggleButton[] mRowToggleButton;
    private String mTitleStr;
    private String[] mButtonStr;
    private String[] mRowStr;
    private int[] mButtonInd;
    /**
     * Id per row position. When supplied it must cover every row string, because onCreate and
     * onClick read it by position.
     */
    private int[] mRowInd;

    // Costruttore
    public CustomListDialog(Activity context, String titleStr, String[] buttonStr, int[] buttonInd, String[] rowStr, int[] rowInd, int selInd, int maxRow, CustomListDialogListener listener) {
        super(context, R.style.custom_dialog_style);

        // Nessun titolo
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Salvataggio parametri
        mContext = context;
        mListener = listener;
        mAutoDismiss = true;
        mMaxRow = maxRow;
        mSelInd = selInd;
        // A selInd of -1 or lower gives a plain list, where one tap on a row reports it directly.
        mPrefMode = (mSelInd > -1);
        mTitleStr = titleStr;
        mButtonStr = buttonStr.clone();
        // Row strings are copied like the button strings, so later changes to the caller's array
        // do not affect the dialog.
        mRowStr = rowStr.clone();
        if(mButtonStr.length > 0) {
            mButton = new TextView[mButtonStr.length];
        }
        if(mRowStr.length > 0) {
            mRow = new TextView[mRowStr.length];
        }
        if(mPrefMode && (mRowStr.length > 0)) {
            mRowToggleButton = new ToggleButton[mRowStr.length];
        }
        if(buttonInd == null) {
            mButtonInd = new int[mButtonStr.length];
            for(int ind=0;ind<mButtonInd.length;ind++) {
                mButtonInd[ind] = ind;
            }
        }
        else {
            mButtonInd = buttonInd.clone();
        }
        // With no ids given, rows report their positions: rows {"a", "b", "c"} get ids {0, 1, 2}.
        if(rowInd == null) {
            mRowInd = new int[mRowStr.length];
            for(int ind=0;ind<mRowInd.length;ind++) {
                mRowInd[ind] = ind;
            }
        }
        else {
            mRowInd = rowInd.clone();
        }
    }

    // Creazione dialog
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViewGroup.LayoutParams params;

        // Layout
        setContentView(R.layout.custom_list_dialog);

        // Ridimensionamento containitore
        View item = findViewById(R.id.customListContainer);
        params = item.getLayoutParams();
        // Widens the container to the activity's decor view width in pixels, as measured at
        // creation.
        params.width = mContext.getWindow().getDecorView().getWidth();
        item.setLayoutParams(params);

        // Titolo
        mTitle = (TextView)findViewById(R.id.customListTitle);
        if(mTitleStr == null) {
            mTitle.setVisibility(View.GONE);
        }
        else {
            mTitle.setText(mTitleStr);
        }

        // Creazione elementi riga
        LayoutInflater inflator = LayoutInflater.from(mContext);
        LinearLayout container = (LinearLayout) findViewById(R.id.customListItemContainer);
        container.removeAllViews();
        for(int ind=0;ind<mRowStr.length;ind++) {
            // Riga
            if(mPrefMode) {
                // Preference rows use a layout with a toggle next to the text.
                item = inflator.inflate(R.layout.custom_row_pref_item, null);

                mRowToggleButton[ind] = (ToggleButton)item.findViewById(R.id.customDialogRowToggleButton);
                // The toggle does not take taps, so every touch reaches the row view and its click
                // handler.
                mRowToggleButton[ind].setClickable(false);
                // Compares against row ids, not positions. With rowInd {10, 20, 30} and selInd 20,
                // the second toggle starts checked.
                if(mSelInd == mRowInd[ind]) {
                    mRowToggleButton[ind].setChecked(true);
                }
            }
            else {
                item = inflator.inflate(R.layout.custom_row_item, null);
            }

            mRow[ind] = (TextView)item.findViewById(R.id.customDialogRow);
            mRow[ind].setOnClickListener(this);
            // The tag stores the row's position, so onClick can index mRow and mRowToggleButton
            // directly and map to the id through mRowInd.
            mRow[ind].setTag(new TypeValue(1, ind));
            mRow[ind].setText(mRowStr[ind]);
            mRow[ind].setClickable(true);

            item = item.findViewById(R.id.customDialogRowContainer);
            container.addView(item);
        }

        // Eventuale scrollabilita'
        if(mRowStr.length > mMaxRow) {
            final View itemList = findViewById(R.id.customListItemScrollContainer);
            itemList.setVerticalFadingEdgeEnabled(false);
            params = itemList.getLayoutParams();
            // Converts mMaxRow × 50 dp to pixels. For example, 4 rows give 200 dp, which is 400 px
            // at a density of 2.0.
            params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mMaxRow*ROW_ITEM_SIZE_Y, mContext.getResources().getDisplayMetrics());
            itemList.setLayoutParams(params);
        }

        // Creazione pulsanti
        container = (LinearLayout) findViewById(R.id.customListButtonContainer);
        container.removeAllViews();
        for(int ind=0;ind<mButtonStr.length;ind++) {
            // Pulsante
            item = inflator.inflate(R.layout.custom_button_item, null);
            mButton[ind] = (TextView)item.findViewById(R.id.customDialogButton);
            mButton[ind].setOnClickListener(this);
            // Type 0 plus the caller's button id. With buttonInd {4, 8}, tapping the second button
            // reports 4 or 8 as set by position.
            mButton[ind].setTag(new TypeValue(0, mButtonInd[ind]));
            setButtonText(ind, mButtonStr[ind]);
            setButtonEna(ind, true);
            setButtonPositive(ind, false);

            item = item.findViewById(R.id.customDialogButtonContainer);
            container.addView(item);

            // Pesi
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mButton[ind].getLayoutParams();
            // Equal weights across buttons: with four buttons each gets 0.25. The params are then
            // applied to the wrapper in the row.
            linearParams.weight = (float)(1.0/mButtonStr.length);
            item.setLayoutParams(linearParams);
        }

        // Richiesta di layout
        item = findViewById(R.id.customListContainer);
        // Requests a new layout pass after the width, the list height and the button params
        // changed.
        item.requestLayout();
    }

    // Click di un qualsiasi elemento del dialog
    @Override
    public void onClick(View v) {
        if(v.getTag() instanceof TypeValue) {
            TypeValue tv = (TypeValue)v.getTag();
            // Pulsante
            if(tv.getType() == 0) {
                // In preference mode a button confirms the current choice along with its own id.
                if(mPrefMode) {
                    // Identificazione della riga selezionata
                    int ind = 0;
                    // Keeps the id of the last checked row found. If no row is checked, 0 is
                    // reported.
                    for(int i=0;i<mRowToggleButton.length;i++) {
                        if(mRowToggleButton[i].isChecked()) {
                            ind = mRowInd[i];
                        }
                    }

                    // Listener
                    if(mListener != null) {
                        mListener.onClick(tv.getValue(), ind);
                    }
                }
                else {
                    // Listener
                    if(mListener != null) {
                        // In plain mode buttons carry no row, so the row slot is -1.
                        mListener.onClick(tv.getValue(), -1);
                    }
                }

                // Eventuale dismissione
                if(mAutoDismiss) {
                    dismiss();
                }
            }
            // Riga di lista
            else {
                if(mPrefMode) {
                    // Selezione della riga
                    for(int ind=0;ind<mRowToggleButton.length;ind++) {
                        mRow[ind].setSelected(false);
                        mRow[ind].clearFocus();

                        mRowToggleButton[ind].setChecked(false);
                    }
                    // tv.getValue() is the row position here, matching the index of both arrays.
                    mRow[tv.getValue()].setSelected(true);
                    mRowToggleButton[tv.getValue()].setChecked(true);
                }
                else {
                    // Listener
                    if(mListener != null) {
                        // A plain-mode row tap acts as a confirm: it reports the row's id with -1
                        // for the button, then dismisses when auto-dismiss is on.
                        mListener.onClick(-1, mRowInd[tv.getValue()]);
                    }

                    // Eventuale dismissione
                    if(mAutoDismiss) {
                        dismiss();
                    }
                }
            }
        }
    }

    // Eventi
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU and SEARCH are consumed. All other keys, Back included, go to the default Dialog
        // handling.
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
    public void setListener(CustomListDialogListener listener) {
        // A null listener is allowed, since every call site checks for it first.
        mListener = listener;
    }

    // Impostazione dismissione automatica
    public void setAutoDismiss(boolean flg) {
        // With false, taps that would close the dialog leave it open. In preference mode, row taps
        // never close it either way.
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
                // Positive and negative buttons differ only in this background selector.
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
