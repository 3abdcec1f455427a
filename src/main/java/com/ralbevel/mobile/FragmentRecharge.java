/*
 * Shows mobile recharge, STV, postpaid and DTH operators in a grid, collects a number and an
 * amount in a dialog, and sends a text command to a recharge HTTP endpoint once the user confirms
 * it. onCreateView loads the stored user id and PIN into Apputils, starts the balance and news
 * downloads, and wires four tab strips to methods that swap the grid's operator list. A grid tap
 * opens a dialog from getMyDialog; its OK button validates the input, builds the command with
 * getCommandString, confirms it in createConfirmDialog and sends it in doRequest. The fields
 * editText1 and editText2 always point at the inputs of the most recently built dialog, and the
 * contact picker, the plan list and the command builder all read or write them. For mobile
 * numbers, a plan search looks up the operator and circle, downloads plans on a worker thread, and
 * shows them grouped by type.
 */
package com.ralbevel.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRecharge extends SherlockFragment {

	private Context context;

	private ImageView imgView,imgViewplan;
	private EditText editText1,editText2;
	/**
	 * Holds the entry dialog that is open now. The OK and Cancel handlers of getMyDialog dismiss
	 * it through this field, so getMobileDialog and getDTHDialog assign it as their first step.
	 */
	private Dialog myDialog;


	private GridView gridView1;
	private TextView textnews,txtlinerecharge,txtlinerechargestv,texttype,textusrtyp,txtlinedth,txtlinerechargepp;
	private TableRow tableRowbottom;
	private TextView textwallet;
	private Button btnbalrefresh;

	private View rootView;

	/**
	 * listc keeps the contact beans read by FetchFromContact, and nameListc keeps the
	 * "name\nnumber" strings the contact list displays. Both are cleared each time the picker
	 * opens, so repeated opens do not duplicate entries.
	 */
	private List<ContactBean> listc = new ArrayList<ContactBean>();
	private List<String> nameListc = new ArrayList<String>();
	ArrayAdapter<String> adapterc;

	/**
	 * cnumberc holds the text after the newline of the tapped contact row, and fetchednumberc
	 * holds the digits taken from it. fetchednumberc is emptied once it has been copied into the
	 * number field.
	 */
	String fetchednumberc="",cnumberc="";



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragmenthome, container, false);

		// The context comes from MainActivity.contMain, not from the fragment. The plan dialog
		// later casts it to Activity, so it must be an Activity instance.
		context = MainActivity.contMain;



		Apputils.pagepos = 1;


		// On API levels above Gingerbread the thread policy is replaced by permitAll, which lifts
		// every thread-policy check for this thread from here on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {       
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		LinearLayout linlayhrzrecharge = (LinearLayout)rootView.findViewById(R.id.linlayhrzrecharge);
		LinearLayout linlayhrzrechargestv = (LinearLayout)rootView.findViewById(R.id.linlayhrzrechargestv);
		LinearLayout linlayhrzrechargepp = (LinearLayout)rootView.findViewById(R.id.linlayhrzrechargepp);
		LinearLayout linlayhrzdth = (LinearLayout)rootView.findViewById(R.id.linlayhrzdth);

		txtlinerecharge = (TextView)rootView.findViewById(R.id.txtlinerecharge);
		txtlinerechargestv = (TextView)rootView.findViewById(R.id.txtlinerechargestv);
		txtlinerechargepp = (TextView)rootView.findViewById(R.id.txtlinerechargepp);
		txtlinedth = (TextView)rootView.findViewById(R.id.txtlinedth);



		gridView1 = (GridView) rootView.findViewById(R.id.gridView1);

		textnews = (TextView)rootView.findViewById(R.id.textnews);

		tableRowbottom = (TableRow)rootView.findViewById(R.id.tableRowbottom);
		textusrtyp = (TextView)rootView.findViewById(R.id.textusrtyp);
		texttype = (TextView)rootView.findViewById(R.id.texttype);

		btnbalrefresh = (Button)rootView.findViewById(R.id.btnbalrefresh);

		textwallet = (TextView)rootView.findViewById(R.id.textwallet);


		appName=getResources().getString(R.string.app_name);



		// The stored user id and password become the mobile number and PIN used by every request
		// URL and command string in this class. They must be loaded before updatenews and
		// updateBalance build their URLs below.
		SharedPreferences sharedPrefsdd = PreferenceManager.getDefaultSharedPreferences(context);
		Apputils.RECHARGE_REQUEST_MOBILENO = sharedPrefsdd.getString("userid", "");
		Apputils.RECHARGE_REQUEST_PIN = sharedPrefsdd.getString("password", "");

		tableRowbottom.setVisibility(View.VISIBLE);




		String utyp = sharedPrefsdd.getString("ut_type", "");
		String usrnm = sharedPrefsdd.getString("un_name", "");


		textusrtyp.setText(""+utyp);
		texttype.setText(""+usrnm);




		// textnews becomes a single-line marquee that repeats forever (-1). setSelected(true) is
		// what lets it scroll, since a marquee only animates while its view is selected or
		// focused.
		textnews.setVisibility(View.VISIBLE);


		textnews.setSelected(true);
		textnews.setSingleLine(true);
		textnews.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textnews.setMarqueeRepeatLimit(-1);
		textnews.setHorizontallyScrolling(true);
		textnews.setFocusableInTouchMode(true);


		// Both calls return at once. The news and the balance arrive later through each
		// AsyncTask's onPostExecute on the UI thread.
		updatenews();
		updateBalance();



		btnbalrefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateBalance();
			}
		});


		// The mobile recharge tab opens first, so the grid and its click listener are filled
		// before the first tap.
		methodRecharge();




		// Each tab strip switches the grid to its operator list, replacing both the grid's adapter
		// and its item-click listener.
		linlayhrzrecharge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				methodRecharge();

			}
		});


		linlayhrzrechargestv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				methodRechargeSTV();

			}
		});



		linlayhrzrechargepp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				methodRechargePP();

			}
		});




		linlayhrzdth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				methodDth();

			}
		});






		return rootView;
	}


	/**
	 * Builds the URL shape shared with updatenews and doRequest. The message "bal <PIN>" is
	 * URL-encoded into the message parameter, so a PIN of 1234 gives "bal+1234", while the stored
	 * number goes into Mob as is. The encoded text holds no "$" or "\", which replaceAll would
	 * otherwise read as group references.
	 */
	private void updateBalance() {
		String message="bal "+Apputils.RECHARGE_REQUEST_PIN;
		
		String baseUrl = "https://api.example/ReCharge/APIs.aspx?";
		String params= "Mob=<mobile_number>&message=<message>&source=ANDROID";
		params= params.replaceAll("<message>", URLEncoder.encode(message));
		params= params.replaceAll("<mobile_number>",Apputils.RECHARGE_REQUEST_MOBILENO);
		
		String fnlurl=baseUrl+params;

		DownloadBalance taskbal = new DownloadBalance();
		taskbal.execute(new String[] { fnlurl });


	}
	/**
	 * Sends the same request with the message "news <PIN>"; the reply text feeds the marquee.
	 */
	private void updatenews() {
		String message="news "+Apputils.RECHARGE_REQUEST_PIN;
		
		String baseUrl = "https://api.example/ReCharge/APIs.aspx?";
		String params= "Mob=<mobile_number>&message=<message>&source=ANDROID";
		params= params.replaceAll("<message>", URLEncoder.encode(message));
		params= params.replaceAll("<mobile_number>",Apputils.RECHARGE_REQUEST_MOBILENO);
		
		String fnlurl=baseUrl+params;

		DownloadNews tasknews = new DownloadNews();
		tasknews.execute(new String[] { fnlurl });


	}

	/**
	 * Fetches the balance reply off the UI thread. Any exception in the GET yields an empty
	 * string, which onPostExecute turns into a blank wallet field.
	 */
	public class DownloadBalance extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String response = "";

			// Only one URL is ever passed here; if several were, only the last response would be
			// kept.
			for (String url : urls) {
				try {
					response = CustomHttpClient.executeHttpGet(url);
				} catch (Exception e) {
					response="";
					e.printStackTrace();
				}


			}
			return response;
		}


		@Override
		protected void onPostExecute(String result) {
			try {


				// A reply containing "balance" in any case is cut after the last "is", and "Rs" is
				// removed. For example, "Your balance is Rs 250.50" gives " Rs 250.50" and then
				// "250.50". If "is" is absent, lastIndexOf returns -1, so the cut starts at index
				// 1.
				if (result.toLowerCase().contains("balance")) {
					int ind=result.lastIndexOf("is")+2;
					String bal2 = result.substring(ind,result.length()).trim().replace("Rs", "").trim();
					textwallet.setText(""+bal2);
				} else {
					textwallet.setText("");
				}

			} catch (Exception e) {
				e.printStackTrace();
				textwallet.setText("");
			}


		}
	}

	/**
	 * Runs the same background GET as DownloadBalance; onPostExecute then chooses between the
	 * server text and a default welcome line.
	 */
	public class DownloadNews extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String response = "";

			for (String url : urls) {
				try {
					response = CustomHttpClient.executeHttpGet(url);
				} catch (Exception e) {
					response="";
					e.printStackTrace();
				}


			}
			return response;
		}


		@Override
		protected void onPostExecute(String result) {
			try {


				// A non-empty reply is repeated three times, separated by long runs of spaces, so
				// the marquee has a long strip. It is saved under "newsmsg" in the default
				// preferences and shown through Html.fromHtml.
				if (result!=null && !result.equals("")) {

					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("newsmsg", result.trim()+"                           "+result.trim()+"                                  "+result.trim());
					editor.commit();


					textnews.setText(Html.fromHtml(result.trim()+"                           "+result.trim()+"                                  "+result.trim()));
				} else {





					// An empty reply is replaced by "Welcome To <app name>" repeated three times,
					// stored and shown the same way. It uses the appName value read in
					// onCreateView.
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("newsmsg", "Welcome To " + appName+"                           "+"Welcome To " + appName+"                                  "+"Welcome To " + appName+"                                  ");
					editor.commit();




					textnews.setText("Welcome To " + appName+"                           "+"Welcome To " + appName+"                                  "+"Welcome To " + appName+"                                  ");
				}

			} catch (Exception e) {
				// Any failure while handling the reply falls back to the same welcome text as an
				// empty reply.
				e.printStackTrace();



				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("newsmsg", "Welcome To " + appName+"                           "+"Welcome To " + appName+"                                  "+"Welcome To " + appName+"                                  ");
				editor.commit();



				textnews.setText("Welcome To " + appName+"                           "+"Welcome To " + appName+"                                  "+"Welcome To " + appName+"                                  ");
			}


		}
	}



	/**
	 * mobileProviderArray and mobileProviderArrayImages are parallel, with 17 entries each: the
	 * grid pairs name i with image i. getCommandString also takes the operator name for menu id 1
	 * from this array by the tapped position.
	 */
	static final String[] mobileProviderArray = new String[] { "VODAFONE",
		"AIRTEL", "IDEA", "BSNL","UNINOR","DOCOMO","RELIANCE","RELIANCECDMA",
		"RelianceJio","MTS","MTNL",
		"VIDEOCON","AIRCEL","LOOP","TATAINDICOM","VIRGIN","VIRGINCDMA" };

	static final Integer[] mobileProviderArrayImages = { R.drawable.vodafone,
		R.drawable.airtel, R.drawable.idea, R.drawable.bsnl,R.drawable.uninor,R.drawable.docomo,
		R.drawable.reliance,R.drawable.reliancecdma, R.drawable.jiosim,R.drawable.mts,
		R.drawable.mtnl,R.drawable.videocon,R.drawable.aircel,R.drawable.loop,R.drawable.tataindicom_logo,R.drawable.virgin_logo,
		R.drawable.virgin_logo };



	/**
	 * dthProviders and dthProvidersImages pair by index (6 entries each), and menu id 2 reads its
	 * names here.
	 */
	static final String[] dthProviders = new String[] { "AirtelDTH", "RelianceBigTv",
		"DishTV", "TataSky","VideoconD2H","SunDirect" };

	static final Integer[] dthProvidersImages = { R.drawable.airteldth,
		R.drawable.bigdth, R.drawable.dishdth, R.drawable.tataskydth
		, R.drawable.videocondth, R.drawable.sundth };


	/**
	 * stvProviders pairs with stvProvidersImages (4 entries each) for menu id 3. Unlike the other
	 * operator lists, these are instance fields.
	 */
	private final String[] stvProviders = new String[] {"BSNL","DOCOMO","UNINOR","RelianceJio" };

	private final Integer[] stvProvidersImages = { R.drawable.bsnl,
		R.drawable.docomo,  R.drawable.uninor,R.drawable.jiosim
		 };


	/**
	 * postpaidProviderArray pairs with postpaidProviderArrayImages (10 entries each) for menu id
	 * 4.
	 */
	private final String[] postpaidProviderArray = new String[] { "VODAFONE",
		"AIRTEL", "IDEA", "BSNL","DOCOMO","RELIANCE","RELIANCECDMA",
		"RelianceJio","AIRCEL","LOOP" };

	private final Integer[] postpaidProviderArrayImages = { R.drawable.vodafone,
		R.drawable.airtel, R.drawable.idea, R.drawable.bsnl,R.drawable.docomo,R.drawable.reliance,
		R.drawable.reliancecdma,R.drawable.jiosim,R.drawable.aircel,R.drawable.loop};


	/**
	 * circlename and circleid are parallel, with 24 entries each. The plan dialog's spinner shows
	 * circlename, and the circle id from the mapping lookup is matched against circleid to pick
	 * the spinner's start position. A later search reads circleid at the spinner's current
	 * position.
	 */
	static String[] circlename = new String[] { "Andhra Pradesh", "Assam",
		"Bihar", "Chennai", "Delhi", "Gujarat", "Haryana", "Himachal Pradesh",
		"Karnataka", "Kerala", "Kolkata", "Madhya Pradesh", "Maharashtra",
		"Mumbai", "North East", "Orissa", "Punjab", "Rajasthan",
		"Tamil Nadu", "Uttar Pradesh (E)", "Uttar Pradesh (W)", "West Bengal","JK","UTTARANCHAL"

	};

	static String[] circleid = new String[] { "1", "2", "3", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23","34","35"};


	/**
	 * freechargeArray and freechargeidArray are parallel, with 22 entries each. methodShowplan
	 * looks up the returned operator id in the id array and shows the name at the same index.
	 */
	static final String[] freechargeArray = new String[] { "Aircel", "Airtel",
		"BSNL", "Tata Docomo", "Idea", "Loop", "MTNL Delhi", "MTS", "Reliance",
		"TataIndicom", "Uninor", "Videocon", "Vodafone", "Reliance CDMA",
		"Virgin", "MTNL Mumbai", "Airtel Postpaid", "Loop Postpaid",
		"Docomo GSM Postpaid", "Idea Postpaid", "Vodafone Postpaid",
	"Reliance GSM Postpaid" };

	static final String[] freechargeidArray = new String[] { "1", "2", "3", "5",
		"6", "8", "9", "22", "11", "12", "13", "24", "14", "10", "30",
		"54", "56", "57", "59", "60", "62", "64" };

	/**
	 * These hold the list of whichever tab was opened last. Grid clicks read menuItemsrech at tap
	 * time, so the tapped position refers to the list now shown.
	 */
	static String[] menuItemsrech = new String[] {};
	static Integer[] mThumbIdsfinalrech = {};


	/**
	 * Underlines the mobile tab, shows its operators and routes taps to getMobileDialog with menu
	 * id 1. The other tab methods differ only in their arrays, their underline and their menu id.
	 */
	private void methodRecharge() {

		txtlinerecharge.setVisibility(View.VISIBLE);
		txtlinerechargestv.setVisibility(View.INVISIBLE);
		txtlinerechargepp.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);


		menuItemsrech=mobileProviderArray;
		mThumbIdsfinalrech=mobileProviderArrayImages;


		// The array goes through Apputils.arrayToString and a comma split before use. The split
		// result is what the adapter shows and what the click listener indexes.
		menuItemsrech=Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech=new MenuArrayAdapterRecharge(context, menuItemsrech,mThumbIdsfinalrech);
		gridView1.setAdapter(maarech);
		maarech.notifyDataSetChanged();


		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position is passed along because getCommandString takes the operator name from
				// mobileProviderArray again by that index.
				String selectedoperatorname=menuItemsrech[position];
				getMobileDialog(selectedoperatorname,1,position);
			}
		});



	}


	/**
	 * STV tab: the same flow, with the STV arrays and menu id 3.
	 */
	private void methodRechargeSTV() {

		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinerechargestv.setVisibility(View.VISIBLE);
		txtlinerechargepp.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);


		menuItemsrech=stvProviders;
		mThumbIdsfinalrech=stvProvidersImages;


		menuItemsrech=Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech=new MenuArrayAdapterRecharge(context, menuItemsrech,mThumbIdsfinalrech);
		gridView1.setAdapter(maarech);
		maarech.notifyDataSetChanged();


		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String selectedoperatorname=menuItemsrech[position];
				getMobileDialog(selectedoperatorname,3,position);
			}
		});



	}


	/**
	 * Postpaid tab: the same flow, with the postpaid arrays and menu id 4.
	 */
	private void methodRechargePP() {

		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinerechargestv.setVisibility(View.INVISIBLE);
		txtlinerechargepp.setVisibility(View.VISIBLE);
		txtlinedth.setVisibility(View.INVISIBLE);


		menuItemsrech=postpaidProviderArray;
		mThumbIdsfinalrech=postpaidProviderArrayImages;


		menuItemsrech=Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech=new MenuArrayAdapterRecharge(context, menuItemsrech,mThumbIdsfinalrech);
		gridView1.setAdapter(maarech);
		maarech.notifyDataSetChanged();


		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String selectedoperatorname=menuItemsrech[position];
				getMobileDialog(selectedoperatorname,4,position);
			}
		});



	}


	/**
	 * Builds the number-and-amount dialog for menu ids 1, 3 and 4. It adds views into the three
	 * table rows of the getMyDialog layout: the operator name, a number field with a contacts
	 * button, and an amount field with a plan-search button.
	 */
	protected void getMobileDialog(String selectedoperatorname,int menuid, int position) {
		myDialog = getMyDialog(menuid, position);

		TableRow row1 = (TableRow)myDialog.findViewById(R.id.tableRow1);


		row1.addView(getTextView(selectedoperatorname));




		// getEditText1 assigns the field itself, so from here on editText1 is this dialog's input.
		// The contact picker, the plan list and the OK handler all use that field.
		editText1 = getEditText1();

		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,10) });
		editText1.setHint("Mobile No");

		editText1.setHintTextColor(Color.RED);


		imgView = getImgView();



		TableRow row2 = (TableRow)myDialog.findViewById(R.id.tableRow2);
		row2.addView(editText1);
		row2.addView(imgView);


		// The phonebook icon opens the contact picker, which later writes the chosen number into
		// editText1.
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FetchFromContact();





			}
		});




		editText2 = getEditText2();

		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });
		editText2.setHint("Amount");
		editText2.setHintTextColor(Color.RED);

		imgViewplan = getImgViewplan();


		TableRow row3 = (TableRow)myDialog.findViewById(R.id.tableRow3);
		row3.addView(editText2);
		row3.addView(imgViewplan);



		// A plan search needs exactly 10 characters, the same length the OK button demands. A
		// shorter or longer entry only shows a toast; otherwise SearchPlan places the number in
		// the operator-mapping URL.
		imgViewplan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobileNo=editText1.getText().toString().trim();
				if (mobileNo.length()!=10) {
					Toast.makeText(context, "Invalid Mobile Number.", Toast.LENGTH_LONG).show();
					
				}else {
					SearchPlan(mobileNo);
				}

				





			}
		});

		myDialog.show();

	}

	/**
	 * DTH tab: the same flow with the DTH arrays, but taps open getDTHDialog with menu id 2.
	 */
	protected void methodDth() {

		txtlinerecharge.setVisibility(View.INVISIBLE);
		txtlinerechargestv.setVisibility(View.INVISIBLE);
		txtlinerechargepp.setVisibility(View.INVISIBLE);
		txtlinedth.setVisibility(View.VISIBLE);


		menuItemsrech=dthProviders;
		mThumbIdsfinalrech=dthProvidersImages;

		menuItemsrech=Apputils.arrayToString(menuItemsrech).split(",");
		MenuArrayAdapterRecharge maarech=new MenuArrayAdapterRecharge(context, menuItemsrech,mThumbIdsfinalrech);
		gridView1.setAdapter(maarech);
		maarech.notifyDataSetChanged();


		gridView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				String selectedoperatorname=menuItemsrech[position];
				getDTHDialog(selectedoperatorname,2,position);
			}
		});



	}




	/**
	 * The DTH dialog has no contacts or plan buttons. Its first field takes an account number,
	 * which the OK handler accepts only when it is longer than 4 characters.
	 */
	protected void getDTHDialog(String selectedoperatorname,int menuid, int position) {
		myDialog = getMyDialog(menuid, position);
		TableRow row1 = (TableRow)myDialog.findViewById(R.id.tableRow1);
		row1.addView(getTextView(selectedoperatorname));
		editText1 = getEditText1();

		editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText1.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,16) });
		editText1.setHint("Account No");
		editText1.setHintTextColor(Color.RED);
		TableRow row2 = (TableRow)myDialog.findViewById(R.id.tableRow2);
		row2.addView(editText1);

		editText2 = getEditText2();

		editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText2.setFilters(new InputFilter[] { new InputFilterMinMaxLength(0,8) });
		editText2.setHint("Amount");
		editText2.setHintTextColor(Color.RED);

		TableRow row3 = (TableRow)myDialog.findViewById(R.id.tableRow3);
		row3.addView(editText2);

		myDialog.show();

	}


	/**
	 * Shows a message in the customdialog layout titled "Info". The message text scrolls for long
	 * server replies, and both buttons just dismiss the dialog.
	 */
	private void getInfoDialog(String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle1);

		text.setText("Info");

		TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);
		textmsg.setText(message);
		textmsg.setMovementMethod(new ScrollingMovementMethod());


		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});



		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});


		dialog.show();

	}


	/**
	 * Builds the space-separated command "<prefix> <operator> <number or account> <amount> <PIN>",
	 * with prefix Rr, DTH, STV or PP for menu ids 1 to 4. For example, menu id 3 at position 1
	 * with 9876543210, 50 and PIN 1234 gives "STV " + stvProviders[1] + " 9876543210 50 1234". Any
	 * other menu id yields an empty command.
	 */
	private String getCommandString( int menuid,int position )
	{
		String command = "";


		String value1 = "";
		String value2 = "";

		if (editText1 != null)
			value1 = editText1.getText().toString();
		if (editText2 != null)
			value2 = editText2.getText().toString();



		if( menuid == 1 )
		{
			command = "Rr "+ mobileProviderArray[position]
									   + " "+ value1
									   + " "+ value2
									   + " "+ Apputils.RECHARGE_REQUEST_PIN;

		}
		else if( menuid == 2 )
		{
			command = "DTH "+ dthProviders[position]
									 + " "+ value1
									 + " "+ value2
									 + " "+ Apputils.RECHARGE_REQUEST_PIN;

		}
		else if( menuid == 3 )
		{
			command = "STV "+ stvProviders[position]
									 + " "+ value1
									 + " "+ value2
									 + " "+ Apputils.RECHARGE_REQUEST_PIN;

		}
		else if( menuid == 4 )
		{
			command = "PP "+ postpaidProviderArray[position]
									   + " "+ value1
									   + " "+ value2
									   + " "+ Apputils.RECHARGE_REQUEST_PIN;

		}


		// The inputs are cleared only after their text has been copied into the command, so reset
		// never wipes values that have not been read.
		this.reset();
		return command;
	}


	/**
	 * Clears both inputs if they exist; the fields stay pointed at the same views.
	 */
	private void reset() {
		if (editText1 != null)
		{
			editText1.setText("");
		}
		if (editText2 != null) {
			editText2.setText("");
		}
	}


	/**
	 * Shows the command for confirmation with the PIN masked. OK sends the unmasked message
	 * through doRequest using the stored user id as the mobile number, and the dialog closes
	 * whether or not sending throws.
	 */
	private void createConfirmDialog(final String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdialog);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle1);

		text.setText("Confirm Details");

		String maskedPw="";
		for (int j = 0; j < Apputils.RECHARGE_REQUEST_PIN.length(); j++) {
			maskedPw+="*";
		}
		// Keeps the text before the last " <PIN>" and adds one asterisk per PIN character, so "STV
		// X 9876543210 50 1234" shows as "STV X 9876543210 50 ****". The message must contain " "
		// + PIN, which every command for menu ids 1 to 4 does; otherwise lastIndexOf gives -1 and
		// substring throws.
		String msg=message.substring(0, message.lastIndexOf(" "+Apputils.RECHARGE_REQUEST_PIN))+" "+maskedPw;

		TextView textmsg = (TextView) dialog.findViewById(R.id.textViewmsg1);

		textmsg.setText(msg);


		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK1);
		buttonOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				try {
					doRequest(Apputils.RECHARGE_REQUEST_MOBILENO, message);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							"Error in sending request.", Toast.LENGTH_LONG)
							.show();
				}
				dialog.dismiss();
			}
		});



		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL1);
		buttonCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});


		dialog.show();

	}


	/**
	 * Sends the command on a plain worker thread while a progress dialog shows. The reply comes
	 * back through a Handler, and a failed GET becomes an empty reply shown in the info dialog.
	 */
	private void doRequest(final String mobileNo, final String message) throws Exception {



		final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);
		progressDialog.setMessage("Please Wait..."); 
		progressDialog.show();


		new Thread() {
			public void run() {
				String text="";



				try {


					String URL = "https://api.example/ReCharge/APIs.aspx?";
					String parameter = "Mob=<mobile_number>&message=<message>&source=ANDROID";
					parameter = parameter.replaceAll("<message>", URLEncoder
							.encode(message));
					parameter = parameter.replaceAll("<mobile_number>",
							mobileNo);
					// mobileNo is the stored user id; the number being recharged travels inside
					// the message.
					text = CustomHttpClient.executeHttpGet(URL + parameter);
				} catch (InterruptedException e) {
					text="";
					e.printStackTrace();
				} catch (Exception e) {
					text="";
					e.printStackTrace();
				}


				// pass the result to the handler created on the calling thread

				Message resultMsg = Message.obtain();
				// what = 2 is the only case the handler acts on, and it is the case that dismisses
				// the progress dialog.
				resultMsg.what = 2;
				Bundle b = new Bundle();
				b.putString("text", text);
				resultMsg.setData(b);
				messageHandler.sendMessage(resultMsg);
			}


			// The Handler is a field of the anonymous Thread, so it is created when the Thread
			// object is built on the calling UI thread and bound to that thread's Looper.
			// handleMessage therefore runs where dialogs may be shown.
			private Handler messageHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 2:
						try {
							String reply = msg.getData().getString("text");
							reply = reply.trim();
							getInfoDialog(reply);
						} catch (Exception e) {
							Toast.makeText(context, "" + e.getMessage(),
									Toast.LENGTH_LONG).show();

						}
						// Dismissal follows the try, so the progress dialog closes even when
						// showing the info dialog throws.
						progressDialog.dismiss();
						break;


					}
				}
			};



		}.start();





	}


	/**
	 * Filled in onCreateView before the news request starts, so the welcome fallback carries the
	 * app name.
	 */
	private String appName="";

	/*****************
	 * FETCH FROM CONTACT REGION
	 ************/

	public String FetchFromContact()
	{
		// Opens a full-screen picker listing every phone entry as "name\nnumber". The list loads
		// synchronously from the contacts provider, and typed text filters it through the
		// ArrayAdapter's filter. The method returns before the user picks, so its return value is
		// whatever cnumberc held from an earlier pick.
		final Dialog dialog2 = new Dialog(context);
		final Window window = dialog2.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.contactsearch, null);
		dialog2.setContentView(layout);
		dialog2.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		dialog2.show();
		ListView lv = (ListView) layout.findViewById(R.id.ListView01);
		listc.clear();
		nameListc.clear();

		// Each Phone row is one number, so a contact with several numbers appears once per number.
		Cursor people = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		while (people.moveToNext())
		{
			String name =people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String phoneNumber = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			ContactBean cb=new ContactBean();
			cb.setName(name);
			cb.setPhoneNo(phoneNumber);
			listc.add(cb);
			nameListc.add(name+"\n"+phoneNumber);
		}

		people.close();   // close cursor


		adapterc = new ArrayAdapter<String>(context,R.layout.contactrow,nameListc);
		lv.setAdapter(adapterc);
		lv.setTextFilterEnabled(true);



		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row text is read from the tapped view, not from nameListc by position, so
				// the pick stays correct while the list is filtered. The part from the newline on
				// is stripped to digits and cut to its last 10. For example, "+1 (555) 123-4567"
				// becomes "15551234567" and then "5551234567".
				cnumberc = ((TextView) view).getText().toString();
				cnumberc=cnumberc.substring(cnumberc.indexOf("\n"));
				fetchednumberc=cnumberc.trim();

				fetchednumberc=SplRemoverInt(fetchednumberc);

				dialog2.dismiss();

				if(fetchednumberc.length()>10)
				{
					fetchednumberc=fetchednumberc.substring(fetchednumberc.length()-10);
				}


				// Fills whichever field editText1 now points at, which is the number field of the
				// latest entry dialog.
				editText1.setText(fetchednumberc,BufferType.EDITABLE);



				fetchednumberc="";

			}
		});


		EditText inputSearch = (EditText) layout.findViewById(R.id.EditText01);
		// Only onTextChanged acts: each edit re-filters the adapter with the whole current text.
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				adapterc.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){ }

			@Override
			public void afterTextChanged(Editable s) {  }
		});

		// Sorting reorders listc by name only. The on-screen order comes from nameListc, which
		// keeps the provider's order.
		if(listc!=null && listc.size()!=0)
		{
			Collections.sort(listc, new Comparator<ContactBean>(){
				public int compare(ContactBean s1, ContactBean s2) {
					return s1.getName().compareTo(s2.getName());
				}});
		}

		return cnumberc;
	}


	/**
	 * Keeps only the digits, so "12-34 5" becomes "12345".
	 */
	public String SplRemoverInt(String input)
	{
		return input.replaceAll("[^\\d]", "");
	}




	/**
	 * Both builders replace the shared field before returning it, so callers that store the result
	 * assign the same object again.
	 */
	private EditText getEditText1() {
		editText1 = new EditText(context);
		editText1.setMaxLines(1);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		editText1.setTextColor(Color.BLACK);
		return editText1;
	}


	private EditText getEditText2() {
		editText2 = new EditText(context);
		editText2.setMaxLines(1);
		editText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		editText2.setTextColor(Color.BLACK);
		return editText2;
	}

	/**
	 * Builds the bold, black, 20 dip label that shows the operator name in the first row.
	 */
	private TextView getTextView(String label) {
		TextView text = new TextView(context);

		text.setText(label);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextColor(Color.BLACK);
		return text;
	}


	/**
	 * The contacts and plan-search icons are likewise stored in fields and replaced for each new
	 * dialog.
	 */
	private ImageView getImgView() {

		imgView = new ImageView(context);
		imgView.setImageResource(R.drawable.phbook);
		return imgView;
	}


	private ImageView getImgViewplan() {

		imgViewplan = new ImageView(context);
		imgViewplan.setImageResource(R.drawable.vdsearch);

		return imgViewplan;
	}

	/**
	 * Builds the dialog frame from the mydialog layout, titled by menu id (1 mobile, 2 DTH, 3 STV,
	 * 4 postpaid). The OK handler captures menuid and position, validates the inputs, turns them
	 * into a command and passes it to the confirmation dialog.
	 */
	private Dialog getMyDialog( final int menuid,final int position) {

		Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mydialog);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView text = (TextView) dialog.findViewById(R.id.textViewtitle);

		if(menuid==1)
		{
			text.setText("Mobile Recharge");
		}
		else if(menuid==2)
		{
			text.setText("DTH Recharge");
		}
		else if(menuid==3)
		{
			text.setText("STV Recharge");
		}
		else if(menuid==4)
		{
			text.setText("Postpaid Recharge");
		}


		dialog.setCancelable(false);
		Button buttonOK = (Button) dialog.findViewById(R.id.BTN_OK);
		buttonOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				// Each failed check marks its field with setError and returns, leaving the dialog
				// open. Only a 10-character number with an amount that parses above 0 gets
				// through, so "0" or "00" is refused.
				if(menuid==1 || menuid==3 || menuid==4)
				{
					String mobn=editText1.getText().toString().trim();
					String amtn=editText2.getText().toString().trim();
					if(mobn.length()!=10)
					{
						editText1.setError("Invalid Mobile No.");
						return;	
					}	
					else if(amtn.length()<=0)
					{
						editText2.setError("Invalid Amount.");
						return;	
					}
					else
					{
						int am=Integer.parseInt(amtn);
						if (am<=0) {
							editText2.setError("Invalid Amount.");
							return;	
						}
					}



				}
				else if(menuid==2)
				{
					// DTH accepts account numbers of 5 or more characters, with the same amount
					// rule as the other menus.
					String mobn=editText1.getText().toString().trim();
					String amtn=editText2.getText().toString().trim();
					if(mobn.length()<=4)
					{
						editText1.setError("Invalid Account No.");
						return;	
					}	
					else if(amtn.length()<=0)
					{
						editText2.setError("Invalid Amount.");
						return;	
					}
					else
					{
						int am=Integer.parseInt(amtn);
						if (am<=0) {
							editText2.setError("Invalid Amount.");
							return;	
						}
					}



				}


				// The command is built, which also clears the inputs, before this dialog closes.
				// Dismissal goes through myDialog, the field holding this same dialog.
				createConfirmDialog(getCommandString(menuid,position));
				myDialog.dismiss();

			}
		});

		Button buttonCancel = (Button) dialog.findViewById(R.id.BTN_CANCEL);
		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();

			}
		});

		return dialog;

	}


	/**
	 * The plan search starts only when ConnectivityManager reports an active network that is
	 * connected or connecting; otherwise an info dialog says so.
	 */
	protected void SearchPlan(String mob) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			getOperatorPlan(mob);
		} else {
			getInfoDialog("Error!\nIntenet connection is not available.");

		}
	}



	/**
	 * Looks up the operator and circle for the number and downloads that circle's plans, both on a
	 * worker thread, then hands control to a UI-thread Handler that builds the plan dialog. The
	 * thread's fields carry operatorId, circle and planresp between the worker, the Handler and
	 * later searches started from the dialog.
	 */
	private void getOperatorPlan(final String mobileNo) {
		

		final ProgressDialog progressDialog = new ProgressDialog(context,R.style.MyTheme);
		progressDialog.setMessage("Please Wait..."); 
		progressDialog.show();


		new Thread() {
			// The caller has already checked that the number is 10 characters long before it is
			// placed into this URL.
			String urloperator="https://www.freecharge.in/rest/operators/mapping/V/<mobno>".replaceAll("<mobno>", mobileNo);
			String operatorId="";
			String operator="Unknown";
			String circle="";
			String planresp="";


			// resultMsg is obtained when the Thread object is built and is sent once at the end of
			// run, always with what = 2.
			Message resultMsg = Message.obtain();




			public void run() {
				try {

					resultMsg.what = 2;
					//GET RESPONSE
					String resp=CustomHttpClient.executeHttpGet(urloperator);
					JSONObject jo1=new JSONObject(resp);
					// Every prefixData entry overwrites operatorId and circle, so the last entry
					// wins. An empty array leaves operatorId empty, and the Handler then shows the
					// "not available" toast.
					JSONArray ja=jo1.getJSONArray("prefixData");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject ja1=ja.getJSONObject(i);
						operatorId=ja1.getString("operatorMasterId");
						circle=ja1.getString("circleMasterId");

					}
					Bundle b = new Bundle();
					b.putString("text", operatorId);
					resultMsg.setData(b);


				} catch (MalformedURLException e) {
					// Every failure clears operatorId and circle, which the Handler reads as "no
					// plans".
					operatorId="";
					circle="";
					Bundle b = new Bundle();
					b.putString("text", operatorId);
					resultMsg.setData(b);
					e.printStackTrace();
				}
				catch (IOException e) {
					operatorId="";
					circle="";
					Bundle b = new Bundle();
					b.putString("text", operatorId);
					resultMsg.setData(b);
					e.printStackTrace();
				}
				catch (JSONException e) {
					operatorId="";
					circle="";
					Bundle b = new Bundle();
					b.putString("text", operatorId);
					resultMsg.setData(b);
					e.printStackTrace();
				}
				catch (Exception e) {
					operatorId="";
					circle="";
					Bundle b = new Bundle();
					b.putString("text", operatorId);
					resultMsg.setData(b);
					e.printStackTrace();
				}


				System.out.println(operatorId+"-"+circle);
				// loadPlan runs here, still on the worker thread and before the message is sent,
				// so planresp is filled by the time handleMessage runs.
				if (!operatorId.equalsIgnoreCase("")) {
					loadPlan();
				}
				// pass the result to the handler created on the calling thread


				messageHandler.sendMessage(resultMsg);
			}

			// downloads the plans of the operator and circle into planresp, off the main thread
			private void loadPlan() {
				// The operator and circle ids replace their placeholders in the plans URL. A
				// failed GET leaves planresp empty, which methodShowplan turns into zero plans and
				// a toast.
				String urlplan="https://www.freecharge.in/rest/plans/<opr>/<cir>/Mobile".replaceAll("<opr>", operatorId).replaceAll("<cir>", circle);
				System.out.println("planurl===="+urlplan );
				try {
					//GET PLAN RESPONSE STRINGS
					planresp=CustomHttpClient.executeHttpGet(urlplan);
				} catch (Exception e) {
					planresp="";
					e.printStackTrace();
				}
			}



			// This Handler is also a Thread field, bound to the UI thread that called
			// getOperatorPlan. It handles the first result and the what = 2 messages sent by later
			// circle searches.
			private Handler messageHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 2:

						// The check reads the field, not the message data, so a search from the
						// plan dialog rebuilds the dialog with the same operator.
						if (!operatorId.equalsIgnoreCase("")) {

							System.out.println("item selected3434===" + operatorId);
							methodShowplan();

						} else {
							Toast.makeText(context, "Sorry!!!\nTariff Plans not available for this Operator.", Toast.LENGTH_LONG).show();

						}

						progressDialog.dismiss();
						break;

					}
				}

				// Turns planresp into rows of five strings, [type, talktime, validity, amount,
				// description], and shows them in a plan dialog with one tab per type. operator
				// stays "Unknown" and the spinner position stays 0 when the ids are not found in
				// the lookup arrays.
				private void methodShowplan() {

					int pos=0;
					for (int i=0;i<freechargeidArray.length;i++) {
						String idd=freechargeidArray[i].trim();
						if (operatorId.equalsIgnoreCase(idd)) {
							operator=freechargeArray[i].trim();
							break;
						}
					}

					for (int ik=0;ik<circleid.length;ik++) {
						String idd=circleid[ik].trim();
						if (circle.equalsIgnoreCase(idd)) {
							pos=ik;
							break;
						}
					}


					// The default is an empty array, so any parse failure ends in the toast
					// instead of a dialog.
					String[][] ss=new String[0][5];
					List<String> plantypelist=new ArrayList<String>();
					try {

						JSONObject jo1=new JSONObject(planresp);

						JSONArray ja=jo1.getJSONArray("ALL_RECHARGE_PLANS");
						ss=new String[ja.length()][5];


						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo=(JSONObject) ja.get(i);
							String type=jo.getString("name").trim();
							// The text after the first "/" is the type, so "Mobile/Topup" becomes
							// "Topup". New types are added to plantypelist in order of first
							// appearance.
							if (type.contains("/")) {
								int ind=type.indexOf("/");
								type=type.substring(ind+1,type.length());
							}
							if (!plantypelist.contains(type)) {
								plantypelist.add(type);
							}

							String talktime=jo.getString("talktime").trim();
							String validity="N.A";
							try {
								// Plans without a validity value show "N.A", and a failure while
								// reading it falls back to the same text.
								if(jo.toString().contains("validity"))
								{
									validity=jo.getString("validity").trim();
								}

							} catch (Exception e) {
								validity="N.A";
								e.printStackTrace();
							}

							String value=jo.getString("amount").trim();
							String details=jo.getString("description").trim();


							// A description mentioning "Full Talktime" overrides the type, so such
							// plans go under the Full Talktime tab whatever their name says.
							if (details.contains("Full Talktime")) {
								if (!plantypelist.contains("Full Talktime")) {
									plantypelist.add("Full Talktime");
									ss[i][0]="Full Talktime";
								}
								else {
									ss[i][0]="Full Talktime";
								}
							}
							else {
								ss[i][0]=type;
							}



							ss[i][1]=talktime;
							ss[i][2]=validity;
							ss[i][3]=value;
							ss[i][4]=details;


						}
					} catch (JSONException e) {
						ss=new String[0][5];
						e.printStackTrace();
					}
					catch (Exception e) {
						ss=new String[0][5];
						e.printStackTrace();
					}


					System.out.println("plantypelist==="+plantypelist );

					// The dialog needs at least one plan row; otherwise the same toast as a failed
					// lookup appears.
					if (ss.length>0) {

						final Dialog planDialog = new Dialog(context);
						final Window window = planDialog.getWindow();
						window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						planDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						planDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.planlist, null);
						planDialog.setContentView(layout);
						// The dialog is sized from the Activity's decor view at 95% of its width
						// and 93% of its height, so 1080 by 1920 pixels gives 1026 by 1785. The
						// cast requires context to be an Activity.
						planDialog.getWindow().setLayout((int)(((Activity)context).getWindow().peekDecorView().getWidth()*0.95), (int)(((Activity)context).getWindow().peekDecorView().getHeight()*0.93));
						planDialog.show();

						final ListView ListViewplan = (ListView) layout.findViewById(R.id.ListViewplan);

						final Spinner spincircle=(Spinner)layout.findViewById(R.id.spincircle);
						Button btnsearch=(Button)layout.findViewById(R.id.btnsearch);
						TextView txtprovider=(TextView)layout.findViewById(R.id.txtprovider);

						ArrayAdapter<String> adaptergrp = new ArrayAdapter<String>(context,R.layout.spinner,circlename);
						adaptergrp.setDropDownViewResource(R.layout.spinnertitle);
						spincircle.setAdapter(adaptergrp);
						adaptergrp.notifyDataSetChanged();

						// pos is the index of the looked-up circle in circleid, so the spinner
						// starts on that circle's name.
						spincircle.setSelection(pos);



						// Search takes the circle id at the spinner's position, closes this dialog
						// and downloads plans on a new thread. The Handler then builds a fresh
						// dialog, with the spinner set from the new circle.
						btnsearch.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								circle=circleid[spincircle.getSelectedItemPosition()].trim();
								planDialog.dismiss();

								new Thread() {
									public void run() {
										loadPlan();
										messageHandler.sendEmptyMessage(2);
									}
								}.start();



							}
						});







						final TextView texttop = (TextView) layout.findViewById(R.id.texttop);
						final TextView texttopup = (TextView) layout.findViewById(R.id.texttopup);
						final TextView text2g = (TextView) layout.findViewById(R.id.text2g);
						final TextView text3g = (TextView) layout.findViewById(R.id.text3g);
						final TextView textmpp = (TextView) layout.findViewById(R.id.textmpp);


						txtprovider.setText(""+operator);






						// Only the five known types get a visible tab; any other type in
						// plantypelist is ignored here.
						for (int ii = 0; ii < plantypelist.size(); ii++) {
							String typ=plantypelist.get(ii);
							if (typ.equals("Topup")) {
								texttop.setVisibility(View.VISIBLE);
							}
							else if (typ.equals("Full Talktime")) {
								texttopup.setVisibility(View.VISIBLE);
							}
							else if (typ.equals("2G")) {
								text2g.setVisibility(View.VISIBLE);
							}
							else if (typ.equals("3G")) {
								text3g.setVisibility(View.VISIBLE);
							}	
							else if (typ.equals("Other")) {
								textmpp.setVisibility(View.VISIBLE);
							}	
						}









						// These lists only count rows per type, so the arrays below can be sized
						// exactly. A row whose type is none of the five is dropped.
						List<String> ltop = new ArrayList<String>();
						List<String> ltopup = new ArrayList<String>();
						List<String> l2g = new ArrayList<String>();
						List<String> l3g = new ArrayList<String>();
						List<String> lmpp = new ArrayList<String>();
						for (int i = 0; i < ss.length; i++) {
							String tp=ss[i][0];
							if (tp.equals("Topup")) {
								ltop.add(tp);
							}
							else if (tp.equals("Full Talktime")) {
								ltopup.add(tp);
							}
							else if (tp.equals("2G")) {
								l2g.add(tp);
							}
							else if (tp.equals("3G")) {
								l3g.add(tp);
							}	
							else if (tp.equals("Other")) {
								lmpp.add(tp);
							}	
						}



						// Each pass below copies the matching rows in server order, advancing that
						// array's own counter until it equals the array's length.
						final String[][] top=new String[ltop.size()][5];
						final String[][] topup=new String[ltopup.size()][5];
						final String[][] g2=new String[l2g.size()][5];
						final String[][] g3=new String[l3g.size()][5];
						final String[][] mpp=new String[lmpp.size()][5];
						int topp=0;int topuupp=0,g22=0,g33=0,mppp=0;

						for (int i = 0; i < ss.length; i++) {
							if (ss[i][0].equals("Topup")) {
								top[topp][0]=ss[i][0];
								top[topp][1]=ss[i][1];
								top[topp][2]=ss[i][2];
								top[topp][3]=ss[i][3];
								top[topp][4]=ss[i][4];
								topp++;
							}
						}
						for (int i = 0; i < ss.length; i++) {
							if (ss[i][0].equals("Full Talktime")) {
								topup[topuupp][0]=ss[i][0];
								topup[topuupp][1]=ss[i][1];
								topup[topuupp][2]=ss[i][2];
								topup[topuupp][3]=ss[i][3];
								topup[topuupp][4]=ss[i][4];
								topuupp++;
							}
						}

						for (int i = 0; i < ss.length; i++) {
							if (ss[i][0].equals("2G")) {
								g2[g22][0]=ss[i][0];
								g2[g22][1]=ss[i][1];
								g2[g22][2]=ss[i][2];
								g2[g22][3]=ss[i][3];
								g2[g22][4]=ss[i][4];
								g22++;
							}
						}

						for (int i = 0; i < ss.length; i++) {
							if (ss[i][0].equals("3G")) {
								g3[g33][0]=ss[i][0];
								g3[g33][1]=ss[i][1];
								g3[g33][2]=ss[i][2];
								g3[g33][3]=ss[i][3];
								g3[g33][4]=ss[i][4];
								g33++;
							}
						}


						for (int i = 0; i < ss.length; i++) {
							if (ss[i][0].equals("Other") && !ss[i][4].contains("Full Talktime")) {

								mpp[mppp][0]=ss[i][0];
								mpp[mppp][1]=ss[i][1];
								mpp[mppp][2]=ss[i][2];
								mpp[mppp][3]=ss[i][3];
								mpp[mppp][4]=ss[i][4];
								mppp++;
							}
						}


						// The first non-empty tab, in the order Topup, Full Talktime, 2G, 3G,
						// Other, is highlighted and shown. If all five are empty, the list stays
						// blank.
						if (top.length>0) {
							texttop.setBackgroundColor(Color.LTGRAY);
							PlanAdapter adapterplan = new PlanAdapter(context, top,planDialog);
							ListViewplan.setAdapter(adapterplan);
							adapterplan.notifyDataSetChanged();
						}
						else if (topup.length>0) {
							texttopup.setBackgroundColor(Color.LTGRAY);
							PlanAdapter adapterplan = new PlanAdapter(context,topup,planDialog);
							ListViewplan.setAdapter(adapterplan);
							adapterplan.notifyDataSetChanged();
						}

						else if (g2.length>0) {
							text2g.setBackgroundColor(Color.LTGRAY);
							PlanAdapter adapterplan = new PlanAdapter(context, g2,planDialog);
							ListViewplan.setAdapter(adapterplan);
							adapterplan.notifyDataSetChanged();
						}
						else if (g3.length>0) {
							text3g.setBackgroundColor(Color.LTGRAY);
							PlanAdapter adapterplan = new PlanAdapter(context, g3,planDialog);
							ListViewplan.setAdapter(adapterplan);
							adapterplan.notifyDataSetChanged();
						}
						else if (mpp.length>0) {
							textmpp.setBackgroundColor(Color.LTGRAY);
							PlanAdapter adapterplan = new PlanAdapter(context, mpp,planDialog);
							ListViewplan.setAdapter(adapterplan);
							adapterplan.notifyDataSetChanged();
						}








						// Each tab highlights itself, whitens the other four, and sets a new
						// PlanAdapter over its own array on the same list.
						texttop.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								texttop.setBackgroundColor(Color.LTGRAY);
								texttopup.setBackgroundColor(Color.WHITE);
								text2g.setBackgroundColor(Color.WHITE);
								text3g.setBackgroundColor(Color.WHITE);
								textmpp.setBackgroundColor(Color.WHITE);
								PlanAdapter adapterplan = new PlanAdapter(context, top,planDialog);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();




							}
						});
						texttopup.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								texttop.setBackgroundColor(Color.WHITE);
								texttopup.setBackgroundColor(Color.LTGRAY);
								text2g.setBackgroundColor(Color.WHITE);
								text3g.setBackgroundColor(Color.WHITE);
								textmpp.setBackgroundColor(Color.WHITE);

								PlanAdapter adapterplan = new PlanAdapter(context, topup,planDialog);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();




							}
						});

						text2g.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								texttop.setBackgroundColor(Color.WHITE);
								texttopup.setBackgroundColor(Color.WHITE);
								text2g.setBackgroundColor(Color.LTGRAY);
								text3g.setBackgroundColor(Color.WHITE);
								textmpp.setBackgroundColor(Color.WHITE);
								PlanAdapter adapterplan = new PlanAdapter(context, g2,planDialog);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();




							}
						});

						text3g.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								texttop.setBackgroundColor(Color.WHITE);
								texttopup.setBackgroundColor(Color.WHITE);
								text2g.setBackgroundColor(Color.WHITE);
								text3g.setBackgroundColor(Color.LTGRAY);
								textmpp.setBackgroundColor(Color.WHITE);
								PlanAdapter adapterplan = new PlanAdapter(context, g3,planDialog);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();


							}
						});

						textmpp.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								texttop.setBackgroundColor(Color.WHITE);
								texttopup.setBackgroundColor(Color.WHITE);
								text2g.setBackgroundColor(Color.WHITE);
								text3g.setBackgroundColor(Color.WHITE);
								textmpp.setBackgroundColor(Color.LTGRAY);
								PlanAdapter adapterplan = new PlanAdapter(context, mpp,planDialog);
								ListViewplan.setAdapter(adapterplan);
								adapterplan.notifyDataSetChanged();



							}
						});

					} else {				

						Toast.makeText(context, "Sorry!!!\nTariff Plans not available for this Operator.", Toast.LENGTH_LONG).show();

					}




				}




			};
		}.start();



	}



	/**
	 * Binds rows of the five-string plan arrays built in methodShowplan, and closes the given plan
	 * dialog once an amount is tapped.
	 */
	public class PlanAdapter extends BaseAdapter {

		private String[][] plans;
		private LayoutInflater inflater = null;
		private Context activity;
		private Dialog planDialog;










		public PlanAdapter(Context c,
				String[][] plans, Dialog planDialog) {
			activity = c;
			this.plans=plans;
			this.planDialog=planDialog;

			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		}

		@Override
		public int getCount() {

			return plans.length;
		}

		@Override
		public Object getItem(int position) {


			// Returns the position itself rather than a row; nothing shown here reads it.
			return position;
		}

		@Override
		public long getItemId(int position) {


			return position;
		}

		/**
		 * Caches the four row views in the row's tag, so recycled rows skip findViewById.
		 */
		public class DataHolder {

			TextView ttalktime,tvalidity,tvalue,tdiscription;


		}



		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			DataHolder holder;

			if (convertView == null)
			{
				vi = inflater.inflate(R.layout.planlistrow, null);
				holder = new DataHolder();


				holder.ttalktime= (TextView) vi.findViewById(R.id.ttalktime);
				holder.tvalidity = (TextView) vi.findViewById(R.id.tvalidity);
				holder.tvalue = (TextView) vi.findViewById(R.id.tvalue);
				holder.tdiscription = (TextView) vi.findViewById(R.id.tdiscription);


				vi.setTag(holder);

			}

			else
				holder = (DataHolder) vi.getTag();



			holder.ttalktime.setText(plans[position][1]);
			holder.tvalidity.setText(plans[position][2]);
			holder.tvalue.setText(plans[position][3]);
			holder.tdiscription.setText(plans[position][4]);


			// A new listener is set on every bind, so a recycled row acts on its current position.
			// A tap copies the amount up to its first "." into editText2, so "199.00" becomes
			// "199", then closes the plan dialog.
			holder.tvalue.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String amn  =plans[position][3].trim();
					if(amn.contains("."))
					{
						amn=amn.substring(0, amn.indexOf(".")).trim();
					}

					editText2.setText(""+amn);
					planDialog.dismiss();

				}
			});



			return vi;
		}



	}

}
