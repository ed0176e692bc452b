package it.melvenix.android.nicehs3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.melvenix.android.nicehs3.customdlg.CustomAlertDialog;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class OtherActivity extends Activity 
{
	//Variabili membro
	private CustomAlertDialog ynd = null;
	private static ViewPager scrollMenu = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.other_activity);
        
        //collego la funzione al pulsante della tab per
        //cancellare tutti i msg
        Button otherButtonLeft = (Button)findViewById(R.id.otherButtonLeft);
        otherButtonLeft.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		//se la finestra e' gia' aperta ignoro il comando
        		if(ynd == null || (!ynd.isShowing()))
    			{
	        		//apro una finestra di dialogo per chiedere se l'utente
    				//vuole veramente cancellare tutti i messaggi
    				String[] buttonArray = new String[] {getString(R.string.app_cancel),getString(R.string.app_ok)};
    				// ynd is shared with the single-message delete dialog, so only one
    				// confirmation can be open at a time.
    				ynd = new CustomAlertDialog(OtherActivity.this, null, getString(R.string.other_eve_msg_delete_all_confirm), buttonArray, null, new CustomAlertDialog.CustomAlertDialogListener() {
    			        public void onClick(int buttonInd) {
    			        	//se l'utente ha confermato
    			        	if(buttonInd == 1)
    			        	{
    			        		//apro il DB
    			        		DbHelper databaseHelper = new DbHelper(OtherActivity.this);
    							// Each confirmation opens its own connection and closes it before
    							// refreshGui, which opens another one.
    							SQLiteDatabase db = databaseHelper.getWritableDatabase();
    				        	//cancello tutti i msg
    				        	DbMessage.deleteAll(db);
    				        	//chiudo la connessione al DB
    				        	db.close();
    				        	//forzo l'aggiornamento della gui
    				        	refreshGui();
    			        	}
    			        }
    		        });
    				ynd.show();
    				// Index 1 is app_ok in buttonArray and is the same index the listener treats
    				// as confirmation; reordering buttonArray means changing both.
    				ynd.setButtonPositive(1, true);
    			}
        	}
        });
        
        //collego la funzione al pulsante destro della tab
        ImageButton otherButtonRight = (ImageButton)findViewById(R.id.otherButtonRight);
        otherButtonRight.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		//invio il comando "?"
        		MainActivity.sendCommand(OtherActivity.this,"?",false);
        	}
        });
        
        //Collego l'activity al menu scorrevole
        scrollMenu = (ViewPager)findViewById(R.id.scrollMenu);
        scrollMenu.setAdapter(new ScrollMenuPageAdapter(this));
        scrollMenu.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
        	public void onPageScrollStateChanged(int state) {        		
        	}
        	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {        		
        	}
        	public void onPageSelected(int position) { 
        	    switch(position)
        	    {
        	    // This activity is page 1 (see onResume); swiping to page 0 switches the tab host
        	    // to the security tab instead of showing a page here.
        	    case 0:
        	    	//passo alla tab della security
        	    	VarStorage.volatileTab.setCurrentTabByTag("security");
        	        break;
        	   }
        	}
        });
        
        //entro in ascolto della call-back per l'aggiornamento dell'activity
    	IntentFilter filter = new IntentFilter();
		filter.addAction(MainActivity.INTENT_ACTION_APP_REFRESH);
		// Registered here and unregistered in onDestroy; the two must stay paired, or the receiver
		// leaks or the unregister call throws.
		registerReceiver(updateReceiver, filter);
    }
    
	//funzione chiamata a seguito di riposizionamento sull'activity
	protected void onResume()
	{
		super.onResume();
		
		//carico il file di configurazione
		VarStorage.load(this);
		
		//nascondo tutte le altre tab
		View child = VarStorage.volatileTab.getTabWidget().getChildAt(0);
		if(child != null)
			child.setVisibility(View.GONE);
		child = VarStorage.volatileTab.getTabWidget().getChildAt(1);
		if(child != null)
			child.setVisibility(View.GONE);
		child = VarStorage.volatileTab.getTabWidget().getChildAt(2);
		if(child != null)
			child.setVisibility(View.VISIBLE);
		
		//riposiziono il menu scorrevole sulla pagina di questa activity
		scrollMenu.setCurrentItem(1);
		
		//forzo l'aggiornamento della gui
		refreshGui();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		//esco dalla gestione della call-back
		unregisterReceiver(updateReceiver);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode)
	    {
	    // Menu and search are consumed and do nothing.
	    case KeyEvent.KEYCODE_MENU:
	        return true;
	    // Returning false without calling super means this activity does not handle back itself.
	    case KeyEvent.KEYCODE_BACK:
	        return false;
	    case KeyEvent.KEYCODE_SEARCH:
	    	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
    
    //funzione per la ricezione di intent dalla call-back
    private void newIntent(Intent intent)
	{
    	//se ricevo una intent relativa all'aggiornamento dei dati
    	//aggiorno la gui
		if (MainActivity.INTENT_ACTION_APP_REFRESH.equals(intent.getAction()))
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// Both updateOther and updateOtherMoveTab reload and refresh the same way; any
				// other value, or no extras, is ignored.
				String parameter = extras.getString("BroadcastParam");
				//se ricevo un comando per questa tab
				if(parameter != null && (parameter.contentEquals("updateOther") || parameter.contentEquals("updateOtherMoveTab")))
				{
					//carico il file di configurazione
					VarStorage.load(this);
					
					//forzo l'aggiornamento della gui
					refreshGui();
				}
			}
		}
	}
    
	//funzione per l'aggiornamento della GUI
    private void refreshGui()
    {
    	//sorgente per la costuzione dei widget a runtime
		LayoutInflater inflator = LayoutInflater.from(getBaseContext());
		
    	//costuisco graficamente la lista dei messaggi
    	LinearLayout msgContainer = (LinearLayout)findViewById(R.id.otherMsgContainer);
    	//svuoto il contenitore
    	msgContainer.removeAllViews();
    	
    	//apro il DB
		DbHelper databaseHelper = new DbHelper(OtherActivity.this);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	//inizializzo il cursore
		Cursor c = DbMessage.getAll(db);
    	try
    	{
	    	//leggo tutti gli elementi dal DB scandendo ogni riga
	    	while (c.moveToNext()) 
	    	{         
		    	//creo il box per il messaggio
		    	View view = inflator.inflate(R.layout.other_message, null);
		    	
		    	//recupero la referenza al box del msg
		    	RelativeLayout msgLayout = (RelativeLayout)view.findViewById(R.id.otherMessageLayout);
		    	
		    	//inizializzo la stringa per il tempo per contenere un timestamp null
				String timeStampStr = "";
		    	//se il timestamp e' valido
		    	if(c.getLong(2) > 0)
		    	{
			    	//costruisco lo stamp dell'evento dal timestamp epoch (in msec)
					SimpleDateFormat sdf;
					// The pattern has no Locale argument, so it uses the device's default locale,
					// hence the SuppressLint on the class.
					sdf = new SimpleDateFormat("HH:mm, dd/MM/yy");
					timeStampStr = sdf.format(new Date(c.getLong(2)));
		    	}
				//recupero l'elemento testuale
				TextView timestamp = (TextView)view.findViewById(R.id.otherMessageTimestamp);
				timestamp.setText(timeStampStr);
		    	//recupero l'elemento testuale
				TextView msg = (TextView)view.findViewById(R.id.otherMessageMsg);
				msg.setText(c.getString(1));
				//salvo l'id del messaggio nel tag
				msg.setTag(""+c.getLong(0));
				
				//inserisco il nuovo elemento nel contenitore
				msgContainer.addView(msgLayout);
				
				//collego la funzione al pulsante
				//per cancellare il messaggio
				ImageView deleteButton = (ImageView)view.findViewById(R.id.otherMessageDeleteButton);
				//salvo l'id del messaggio nel tag
				deleteButton.setTag(""+c.getLong(0));
	        	deleteButton.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
        				//recupero l'indice del msg da cancellare
	            		final long ind = Long.parseLong(v.getTag().toString());
	            		
	            		String msg = "";
	            		//apro il DB
	                	DbHelper databaseHelper = new DbHelper(OtherActivity.this);
            			SQLiteDatabase db = databaseHelper.getWritableDatabase();
	                	//recupero il messaggio evento
	             		Cursor c = DbMessage.get(db,ind);
	             		try
	               		{
	             			//se il timestamp dell'evento e' valido
		               		if(c.getLong(2) > 0)
		               		{
			               		//costruisco lo stamp dell'evento dal timestamp epoch (in msec)
				            	SimpleDateFormat sdf;
				        		sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
		               			msg = getString(R.string.other_eve_menu_delete);
				        		msg += " " + sdf.format(new Date(c.getLong(2))) + " ?";
				        		//costruisco il messaggio aggiungendo il testo
				        		msg += "\n\n" + c.getString(1);
		               		}
		               	}
		               	finally
		               	{
		               		// The cursor and connection are closed before the dialog opens; the
		               		// dialog keeps only the id in ind and the text already built.
		               		c.close();
				        	db.close();
		               	}
	             		
	            		//se la finestra e' gia' aperta ignoro il comando
	            		if(ynd == null || (!ynd.isShowing()))
	            		{
			        		//apro una finestra di dialogo per chiedere se l'utente
		    				//vuole veramente cancellare il messaggio
		    				String[] buttonArray = new String[] {getString(R.string.app_cancel),getString(R.string.app_ok)};
		    				ynd = new CustomAlertDialog(OtherActivity.this, null, msg, buttonArray, null, new CustomAlertDialog.CustomAlertDialogListener() {
		    					public void onClick(int buttonInd) {
		    			        	//se l'utente ha confermato
		    			        	if(buttonInd == 1)
		    			        	{
		    			        		//apro il DB
		    			        		DbHelper databaseHelper = new DbHelper(OtherActivity.this);
		    							SQLiteDatabase db = databaseHelper.getWritableDatabase();
		    				        	//cancello il messaggio
		    				        	DbMessage.delete(db,ind);
		    				        	//chiudo la connessione al DB
	    				        		db.close();
		    				        	//forzo l'aggiornamento della gui
		    				        	refreshGui();
		    			        	}
		    			        }
		    		        });
		    				ynd.show();
		    				ynd.setButtonPositive(1, true);
	            		}
	               	}
	            });
        	}
    	}
    	//alla fine della elaborazione chiudo il cursore
    	finally
    	{
    		// This runs even if building a row throws, so the cursor and the connection opened at
    		// the top of each refresh are always released.
    		c.close();
    		//chiudo la connessione al DB
    		db.close();
    	}
    }
    
	//funzione per l'ascolto di eventi sulla call-back
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A receiver registered this way runs on the main thread, so refreshGui can touch
			// views directly.
			newIntent(intent);
		}
	};
}
