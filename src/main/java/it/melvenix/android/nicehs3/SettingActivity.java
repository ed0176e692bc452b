package it.melvenix.android.nicehs3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.melvenix.android.nicehs3.customdlg.CustomAlertDialog;
import it.melvenix.android.nicehs3.customdlg.CustomInputDialog;
import it.melvenix.android.nicehs3.customdlg.CustomListDialog;
import it.melvenix.android.nicehs3.customdlg.CustomPasswordDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class SettingActivity extends Activity {

    private LayoutInflater mInflator;
    private LinearLayout mItemContainer;
    private View         cenTelNumView;
    private View         pswdView;
    private View         pswdToutView;
    private View         notifyEveView;
    private View         notifySoundView;
    private View         notifyLightView;
    private View         notifyVibrateView;

    //----------------------------------------------------------------------------------------------
    // Interfaces
    //----------------------------------------------------------------------------------------------
    private interface InputItemListener   { void onChanged(String value); }
    private interface CheckItemListener   { void onChanged(boolean value); }
    private interface ListItemListener    { void onChanged(int value); }

    //----------------------------------------------------------------------------------------------
    // Activity life cycle
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);
        mInflator       = LayoutInflater.from(this);
        mItemContainer  = (LinearLayout)findViewById(R.id.settingItemContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setWindowAnimations(0);
        refreshGui();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // Create Item
    //----------------------------------------------------------------------------------------------
    private View createSeparator(String title) {
        View item = mInflator.inflate(R.layout.setting_separator_item, null);
        ((TextView)item.findViewById(R.id.settingSeparatorItemTitle)).setText(title);
        return item;
    }

    private  View createGenericItem(final String title, final String desc, final View.OnClickListener clickListener) {
        final View item = mInflator.inflate(R.layout.setting_item, null);
        item.setTag("GenericItem");
        item.findViewById(R.id.settingItemClickable).setOnClickListener(clickListener);
        ((TextView)item.findViewById(R.id.settingItemTitle)).setText(title);
        ((TextView)item.findViewById(R.id.settingItemDesc)).setText(desc);
        item.findViewById(R.id.settingItemToggle).setVisibility(View.INVISIBLE);
        return item;
    }


    private View createInputItem(final String title, final String desc, String value, final int type, final InputItemListener listener) {
        final View item = mInflator.inflate(R.layout.setting_item, null);
        item.setTag("InputItem");
        item.findViewById(R.id.settingItemClickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String str = v.getTag().toString();
                String[] buttonStr = { getString(R.string.app_cancel), getString(R.string.app_ok) };
                CustomInputDialog dlg = new CustomInputDialog(SettingActivity.this, title, str, 20, buttonStr, null, new CustomInputDialog.CustomInputDialogListener() {
                    @Override
                    public void onClick(int buttonInd, String textValue) {
                        if (buttonInd == 1) {
                            v.setTag(textValue);
                            if (listener != null) listener.onChanged(textValue);
                        }
                    }
                });
                dlg.show();
                dlg.setButtonPositive(1, true);
                EditText et = dlg.getEditText();
                et.setInputType(type);
                et.setSelection(et.getText().length());
            }
        });
        ((TextView)item.findViewById(R.id.settingItemTitle)).setText(title);
        ((TextView)item.findViewById(R.id.settingItemDesc)).setText(desc);
        item.findViewById(R.id.settingItemToggle).setVisibility(View.INVISIBLE);
        item.findViewById(R.id.settingItemClickable).setTag("" + value);
        return item;
    }

    private View createCheckItem(final String title, final String desc, final boolean iniVal, final CheckItemListener listener) {
        final View item = mInflator.inflate(R.layout.setting_item, null);
        item.setTag("CheckItem");
        item.findViewById(R.id.settingItemClickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                boolean flg = !v.getTag().toString().contentEquals("1");
                if (flg) v.setTag("1"); else v.setTag("0");
                ((ToggleButton)((View)v.getParent()).findViewById(R.id.settingItemToggle)).setChecked(flg);
                if (listener != null) listener.onChanged(flg);
            }
        });
        ((TextView)item.findViewById(R.id.settingItemTitle)).setText(title);
        ((TextView)item.findViewById(R.id.settingItemDesc)).setText(desc);
        if (iniVal)
            item.findViewById(R.id.settingItemClickable).setTag("1");
        else
            item.findViewById(R.id.settingItemClickable).setTag("0");
        ((ToggleButton)item.findViewById(R.id.settingItemToggle)).setChecked(iniVal);
        return item;
    }

    private View createListItem(final String title, final String desc, final String[] rowStr, final int[] rowInd, int selInd, final ListItemListener listener) {
        final View item = mInflator.inflate(R.layout.setting_item, null);
        item.setTag("ListItem");
        item.findViewById(R.id.settingItemClickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int ind = Integer.parseInt(v.getTag().toString());
                String[] buttonStr = { getString(R.string.app_cancel), getString(R.string.app_ok) };
                CustomListDialog dlg = new CustomListDialog(SettingActivity.this, title, buttonStr, null, rowStr, rowInd, ind, 5, new CustomListDialog.CustomListDialogListener() {
                    @Override
                    public void onClick(int buttonInd, int rowInd) {
                        if (buttonInd == 1) {
                            v.setTag(rowInd);
                            if (listener != null) listener.onChanged(rowInd);
                        }
                    }
                });
                dlg.show();
                dlg.setButtonPositive(1, true);
            }
        });
        ((TextView)item.findViewById(R.id.settingItemTitle)).setText(title);
        ((TextView)item.findViewById(R.id.settingItemDesc)).setText(desc);
        item.findViewById(R.id.settingItemToggle).setVisibility(View.INVISIBLE);
        item.findViewById(R.id.settingItemClickable).setTag("" + selInd);
        return item;
    }

    private View createStats() {
        final View item = mInflator.inflate(R.layout.setting_stats_item, null);
        item.findViewById(R.id.settingItemClickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String[] buttonStr = { getString(R.string.app_cancel), getString(R.string.app_ok) };
                CustomAlertDialog dlg = new CustomAlertDialog(SettingActivity.this, null, getString(R.string.other_stats_msg_delete_stats_confirm), buttonStr, null, new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onClick(int buttonInd) {
                        if (buttonInd == 1) {
                            VarStorage.load(SettingActivity.this);
                            VarStorage.smsRecvCount = 0;
                            VarStorage.smsRecvTimestamp = 0;
                            VarStorage.smsSentCount = 0;
                            VarStorage.smsSentTimestamp = 0;
                            VarStorage.smsStatsTimestamp = System.currentTimeMillis();
                            VarStorage.save(SettingActivity.this);
                            refreshGui();
                        }
                    }
                });
                dlg.show();
                dlg.setButtonPositive(1, true);
            }
        });

        String str = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy, HH:mm");
        String str_timestamp = "?";
        if (VarStorage.smsStatsTimestamp > 0) str_timestamp = sdf.format(new Date(VarStorage.smsStatsTimestamp));
        str += (getString(R.string.other_stats_time) + " " + str_timestamp + "\n");
        str += (getString(R.string.other_stats_sms_sent) + " " + VarStorage.smsSentCount + "\n");
        str += (getString(R.string.other_stats_sms_recv) + " " + VarStorage.smsRecvCount + "\n");
        str_timestamp = "?";
        if (VarStorage.smsSentTimestamp > 0) str_timestamp = sdf.format(new Date(VarStorage.smsSentTimestamp));
        str += (getString(R.string.other_stats_sms_sent_time) + " " + str_timestamp + "\n");
        str_timestamp = "?";
        if (VarStorage.smsRecvTimestamp > 0) str_timestamp = sdf.format(new Date(VarStorage.smsRecvTimestamp));
        str += (getString(R.string.other_stats_sms_recv_time) + " " + str_timestamp);
        ((TextView)item.findViewById(R.id.settingStatsText)).setText(str);
        return item;
    }

    private  View createDeveloper() {
        final View item = mInflator.inflate(R.layout.setting_developer_item, null);
        item.findViewById(R.id.settingItemClickable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/"));
                startActivity(browserIntent);
            }
        });
        TextView tv = (TextView)item.findViewById(R.id.settingDeveloperVersion);
        String versionStr = "?";
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionStr = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        tv.setText(getString(R.string.developer_info_version) + " " + versionStr);
        return item;
    }

    private void itemSetEna (View view, boolean enaFlg) {
        if (enaFlg) {
            ((TextView) view.findViewById(R.id.settingItemTitle)).setTextColor(getResources().getColor(R.color.COLOR_WHITE_FF));
            view.findViewById(R.id.settingItemClickable).setClickable(true);
            if (view.getTag().toString().equals("CheckItem")) {
                view.findViewById(R.id.settingItemToggle).setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView) view.findViewById(R.id.settingItemTitle)).setTextColor(getResources().getColor(R.color.COLOR_PRIMARY_GREY));
            view.findViewById(R.id.settingItemClickable).setClickable(false);
            if (view.getTag().toString().equals("CheckItem")) {
                view.findViewById(R.id.settingItemToggle).setVisibility(View.INVISIBLE);
            }
        }

    }
    //----------------------------------------------------------------------------------------------
    // Refresh GUI
    //----------------------------------------------------------------------------------------------
    private void refreshGui() {
        mItemContainer.removeAllViews();
        mItemContainer.addView(createSeparator(getString(R.string.pref_cat_cen_title)));
        String tmpStr;
        if (VarStorage.config_cenTelNumber.length() > 0)
            tmpStr = VarStorage.config_cenTelNumber;
        else
            tmpStr = getString(R.string.pref_cat_cen_cenTelNum_summary);
        this.cenTelNumView = createInputItem(getString(R.string.pref_cat_cen_cenTelNum_title), tmpStr, VarStorage.config_cenTelNumber, InputType.TYPE_CLASS_PHONE, new InputItemListener() {
            @Override
            public void onChanged(String value) {
                if (value.length() > 0)
                    ((TextView) cenTelNumView.findViewById(R.id.settingItemDesc)).setText(value);
                else
                    ((TextView) cenTelNumView.findViewById(R.id.settingItemDesc)).setText(R.string.pref_cat_cen_cenTelNum_summary);
                VarStorage.config_cenTelNumber = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(cenTelNumView);
        mItemContainer.addView(createSeparator(getString(R.string.pref_cat_other_title)));
        tmpStr = getString(R.string.pref_cat_other_smsConfirm_summary);
        View tmpView = createCheckItem(getString(R.string.pref_cat_other_smsConfirm_title), tmpStr, VarStorage.config_smsConfirmFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                VarStorage.config_smsConfirmFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(tmpView);
        tmpStr = getString(R.string.pref_cat_other_smsPopup_summary);
        tmpView = createCheckItem(getString(R.string.pref_cat_other_smsPopup_title), tmpStr, VarStorage.config_smsPopupFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                VarStorage.config_smsPopupFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(tmpView);
        String[] rowStr = getResources().getStringArray(R.array.pref_cat_other_autoLaunch_options);
        tmpStr = getString(R.string.pref_cat_other_autoLaunch_summary);
        tmpView = createListItem(getString(R.string.pref_cat_other_autoLaunch_title), tmpStr, rowStr, null, VarStorage.config_autoLaunch, new ListItemListener() {
            @Override
            public void onChanged(int value) {
                VarStorage.config_autoLaunch = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(tmpView);
        mItemContainer.addView(createSeparator(getString(R.string.pref_cat_security_title)));
        tmpStr = getString(R.string.pref_cat_security_pswdEna_summary);
        tmpView = createCheckItem(getString(R.string.pref_cat_security_pswdEna_title), tmpStr, VarStorage.config_pswdEnaFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                itemSetEna(pswdView, value);
                itemSetEna(pswdToutView, value);
                VarStorage.config_pswdEnaFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(tmpView);
        tmpStr = getString(R.string.pref_cat_security_pswd_summary);
        pswdView = createGenericItem(getString(R.string.pref_cat_security_pswd_title), tmpStr, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomPasswordDialog dlg = new CustomPasswordDialog(SettingActivity.this, true, 8, new CustomPasswordDialog.CustomPasswordDialogListener() {
                    @Override
                    public void onClick(String passwordValue) {
                        VarStorage.config_pswd = passwordValue;
                        VarStorage.save(SettingActivity.this);
                    }
                });
                dlg.show();
            }
        });
        mItemContainer.addView(pswdView);
        rowStr = getResources().getStringArray(R.array.pref_cat_security_pswdTout_options);
        tmpStr = getString(R.string.pref_cat_security_pswdTout_summary);
        int[] rowInd = { 0, 15000, 30000, 60000, 120000, 300000 };
        pswdToutView = createListItem(getString(R.string.pref_cat_security_pswdTout_title), tmpStr, rowStr, rowInd, VarStorage.config_pswdTout, new ListItemListener() {
            @Override
            public void onChanged(int value) {
                VarStorage.config_pswdTout = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(pswdToutView);
        mItemContainer.addView(createSeparator(getString(R.string.pref_cat_notify_title)));
        tmpStr = getString(R.string.pref_cat_notify_notifyEna_summary);
        tmpView = createCheckItem(getString(R.string.pref_cat_notify_notifyEna_title), tmpStr, VarStorage.config_notifyEnaFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                itemSetEna(notifyEveView, value);
                itemSetEna(notifySoundView, value);
                itemSetEna(notifyLightView, value);
                itemSetEna(notifyVibrateView, value);
                VarStorage.config_notifyEnaFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(tmpView);
        tmpStr = getString(R.string.pref_cat_notify_notifyEveEna_summary);
        notifyEveView = createCheckItem(getString(R.string.pref_cat_notify_notifyEveEna_title), tmpStr, VarStorage.config_notifyEveEnaFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                VarStorage.config_notifyEveEnaFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(notifyEveView);
        tmpStr = getString(R.string.pref_cat_notify_notifySoundEna_summary);
        notifySoundView = createCheckItem(getString(R.string.pref_cat_notify_notifySoundEna_title), tmpStr, VarStorage.config_notifySoundEnaFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                VarStorage.config_notifySoundEnaFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(notifySoundView);
        tmpStr = getString(R.string.pref_cat_notify_notifyLightEna_summary);
        notifyLightView = createCheckItem(getString(R.string.pref_cat_notify_notifyLightEna_title), tmpStr, VarStorage.config_notifyLightEnaFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                VarStorage.config_notifyLightEnaFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(notifyLightView);
        tmpStr = getString(R.string.pref_cat_notify_notifyVibrateEna_summary);
        notifyVibrateView = createCheckItem(getString(R.string.pref_cat_notify_notifyVibrateEna_title), tmpStr, VarStorage.config_notifyVibrateEnaFlg, new CheckItemListener() {
            @Override
            public void onChanged(boolean value) {
                VarStorage.config_notifyVibrateEnaFlg = value;
                VarStorage.save(SettingActivity.this);
            }
        });
        mItemContainer.addView(notifyVibrateView);
        itemSetEna(pswdView, VarStorage.config_pswdEnaFlg);
        itemSetEna(pswdToutView, VarStorage.config_pswdEnaFlg);
        itemSetEna(notifyEveView, VarStorage.config_notifyEnaFlg);
        itemSetEna(notifySoundView, VarStorage.config_notifyEnaFlg);
        itemSetEna(notifyLightView, VarStorage.config_notifyEnaFlg);
        itemSetEna(notifyVibrateView, VarStorage.config_notifyEnaFlg);
        mItemContainer.addView(createSeparator(getString(R.string.other_menu_b)));
        mItemContainer.addView(createStats());
        mItemContainer.addView(createSeparator(getString(R.string.pref_cat_developer_title)));
        mItemContainer.addView(createDeveloper());
    }

}
